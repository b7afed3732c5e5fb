import com.privomex.bridenix.crypto.LicenseChecker;

/**
 * The caller's part: checks the license.properties and BRIDENIXServer.lic found on the classpath.
 * Run it from the repo root, never from example/: the check copies the licence into the working folder.
 */
public class CheckLicense {

	public static void main(String[] args) {
		System.out.println("licence valid: " + LicenseChecker.checkLicenseFromClasspath());
	}
}
