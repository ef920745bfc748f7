/*
 * Writes a newline-separated index of the file names in Disks, then builds a jar with the manifest
 * read from disk, the preverified classes at its root, and the Disks and Resources folders under
 * their own prefixes. The index is written before Resources is packed, so it ends up inside the
 * jar. If an error sets the shared failed flag, the process exits with status 1.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class AppleIIGoPacker
{
	static final String manifestFile = "AppleIIGo/bin/MANIFEST.MF";
	static final String jarFile = "AppleIIGo/AppleIIGo.jar";
	static final String disksIndex = "Resources/disks.index";
	/**
	 * Set by jarAddFile or main when an exception is caught, and checked once at the end of main.
	 */
	static boolean failed;

	public static void diskIndexAddDirectory(FileOutputStream out, String dir)
	{
		try {
			File d = new File(dir);
			String[] dirList = d.list();
			for (int i = 0; i < dirList.length; i++) {
				byte[] b = dirList[i].getBytes();
				// Names starting with a dot are skipped, the same rule jarAddDirectory uses.
				if (b[0] != '.') {
					out.write(b);
					out.write('\n');
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public static void jarAddFile(JarOutputStream out, String file, String entry)
	{
		// Only nRead bytes of each read are written, so a final partial chunk is copied exactly.
		byte buffer[] = new byte[16384];
		try {
			FileInputStream in = new FileInputStream(file);
			JarEntry jarEntry = new JarEntry(entry);
			out.putNextEntry(jarEntry);
			int nRead;
			while ((nRead = in.read(buffer)) != -1)
				out.write(buffer, 0, nRead);
			in.close();
		} catch (Exception e) {
			System.out.println(e);
			failed = true;
		}
	}

	public static void jarAddDirectory(JarOutputStream out, String dir, String prefix)
	{
		try {
			File d = new File(dir);
			String[] dirList = d.list();
			for (int i = 0; i < dirList.length; i++)
				if (dirList[i].getBytes()[0] != '.')
					jarAddFile(out, dir + "/" + dirList[i], prefix + dirList[i]);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public static void main(String[] args)
	{

		try {

			FileOutputStream index = new FileOutputStream(disksIndex);
			diskIndexAddDirectory(index, "Disks/");
			index.close();

			FileInputStream manifestFIS = new FileInputStream(manifestFile);
			Manifest manifest = new Manifest(manifestFIS);
			manifestFIS.close();

			JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile), manifest);

			jarAddDirectory(out, "AppleIIGo/preverified", "");
			jarAddDirectory(out, "Disks", "Disks/");
			jarAddDirectory(out, "Resources", "Resources/");
			out.close();

		} catch (Exception e) {
			System.out.println(e);
			failed = true;
		}
		if (failed)
			System.exit(1);

	}

}
