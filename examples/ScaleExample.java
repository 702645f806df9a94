import com.draravel.ctp.util.UdsToScale;

/**
 * Does a mapper's part: parses a PCFG file once, then prints the scaled value of each id/hex pair.
 * Usage: ScaleExample pcfgPath id hex [id hex ...]
 */
public class ScaleExample {

	public static void main(String[] args) throws Exception {
		UdsToScale.initialize(args[0]);
		for(int a = 1; a + 1 < args.length; a += 2) {
			System.out.println(args[a] + " " + args[a+1] + " -> " + UdsToScale.getScaled(args[a], args[a+1]));
		}
	}
}
