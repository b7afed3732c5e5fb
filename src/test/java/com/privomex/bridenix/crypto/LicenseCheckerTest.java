/*
 * Runs the classpath licence check against the test classpath folder that holds
 * license.properties, writing or deleting the licence file beside it. Each test starts and ends
 * with no licence there, so one test's file can't reach the next.
 */
package com.privomex.bridenix.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The check with license.properties on the test classpath: every licence here is refused. */
public class LicenseCheckerTest {

	private File licenceOnClasspath;

	@Before
	public void findClasspath() throws Exception {
		// The folder is found by turning the resource URL into a File, which only works while the
		// test resources sit on the file system.
		File classpathFolder = new File(getClass().getResource("/license.properties").toURI()).getParentFile();
		licenceOnClasspath = new File(classpathFolder, "BRIDENIXServer.lic");
		Files.deleteIfExists(licenceOnClasspath.toPath());
	}

	@After
	public void removeLicence() throws Exception {
		Files.deleteIfExists(licenceOnClasspath.toPath());
	}

	@Test
	public void refusesWhenNoLicenceIsOnTheClasspath() {
		assertFalse(LicenseChecker.checkLicenseFromClasspath());
	}

	@Test
	public void refusesAForeignLicenceAfterCopyingIt() throws Exception {
		byte[] foreign = new byte[256];
		Arrays.fill(foreign, (byte) 'x');
		Files.write(licenceOnClasspath.toPath(), foreign);

		assertFalse(LicenseChecker.checkLicenseFromClasspath());
		// The check copies the licence into the working folder even though it refuses it, so the
		// copy must match byte for byte.
		File copy = new File(System.getProperty("user.dir"), "BRIDENIXServer.lic");
		assertArrayEquals(foreign, Files.readAllBytes(copy.toPath()));
	}
}
