/*
 * Runs ReadFiles and GTISConfigFile against an in-process HDFS started once for the class. The
 * sample is copied into it, and a generated core-site.xml exposed through the context class loader
 * lets bare paths reach it. Until stopHdfs restores the old loader and shuts the cluster down, the
 * cluster is shared by every test.
 */
package com.draravel.ctp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the HDFS jobs on a real in-process HDFS, made the default file system by a core-site.xml
 * that the library's own new Configuration() finds through the thread's context class loader.
 */
public class HdfsTest {
	
	/**
	 * It has no scheme, so it resolves against the default file system set in startHdfs.
	 */
	private static final String PATH = "/gtis/sample_gtis.xml";
	
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	
	private static MiniDFSCluster cluster;
	private static ClassLoader previousLoader;
	
	@BeforeClass
	public static void startHdfs() throws Exception {
		// The cluster stores its data under the TemporaryFolder, which the ClassRule removes after
		// the class.
		cluster = new MiniDFSCluster.Builder(new Configuration(), folder.newFolder("hdfs")).numDataNodes(1).build();
		cluster.getFileSystem().copyFromLocalFile(new Path(GTISConfigFileTest.SAMPLE), new Path(PATH));
		
		File siteDir = folder.newFolder("site");
		Files.write(siteDir.toPath().resolve("core-site.xml"), ("<configuration><property><name>fs.defaultFS</name><value>"
				+ cluster.getURI() + "</value></property></configuration>").getBytes("UTF-8"));
		// This is kept so stopHdfs can restore it; otherwise later code on this thread would still
		// resolve paths to a stopped cluster.
		previousLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {siteDir.toURI().toURL()}, previousLoader));
	}
	
	@AfterClass
	public static void stopHdfs() {
		Thread.currentThread().setContextClassLoader(previousLoader);
		// The cluster is null if the build in startHdfs failed.
		if( cluster != null ) {
			cluster.shutdown();
		}
	}
	
	@Test
	public void loadsTheFileIntoAByteBuffer() throws Exception {
		assertLoads(PATH, Files.readAllBytes(Paths.get(GTISConfigFileTest.SAMPLE)));
		// Larger than one HDFS packet (64 KB), which a single read call would cut short.
		byte[] big = new byte[200000];
		// The fixed seed makes the file contents repeatable between runs.
		new Random(7).nextBytes(big);
		try (FSDataOutputStream out = cluster.getFileSystem().create(new Path("/in/big.bin"))) {
			out.write(big);
		}
		assertLoads("/in/big.bin", big);
		// The zero byte needs one place more than the file.
		assertThrows(IOException.class, () -> ReadFiles.ReadFile("/in/big.bin", ByteBuffer.allocate(big.length)));
	}
	
	private static void assertLoads(String path, byte[] expected) throws Exception {
		// Ten spare bytes make the buffer bigger than needed, so the check on limit shows where
		// ReadFile stopped.
		ByteBuffer buf = ByteBuffer.allocate(expected.length + 10);
		ReadFiles.ReadFile(path, buf);
		// The limit is the data length plus one zero byte, and position 0 shows the buffer is
		// ready to read.
		assertEquals(expected.length + 1, buf.limit());
		byte[] loaded = new byte[buf.limit()];
		buf.get(loaded);
		// copyOf pads the expected bytes with a single zero at the end.
		assertArrayEquals(Arrays.copyOf(expected, expected.length + 1), loaded);
	}
	
	@Test
	public void parsesAndReadsFromHdfs() throws Exception {
		GTISConfigFile config = new GTISConfigFile();
		// ParseFile gets the full cluster URI, while ReadFile is given the bare path and relies on
		// the default file system.
		config.ParseFile(cluster.getURI() + PATH, true);
		assertEquals("PROD42", config.GetProdID());
		assertEquals(ReadFilesTest.sampleText(), ReadFiles.ReadFile(PATH));
	}
}
