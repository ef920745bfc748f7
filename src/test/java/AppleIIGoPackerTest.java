/*
 * Checks the packer by running it as a separate JVM inside a temporary folder after building an
 * input tree of class files, resources, optional disk images and an optional manifest. Each test
 * then inspects the exit status, the console output, the generated disks.index and the contents of
 * AppleIIGo.jar.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppleIIGoPackerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File file(String name)
	{
		return new File(tmp.getRoot(), name);
	}

	void write(String... names) throws Exception
	{
		for (String name : names) {
			file(name).getParentFile().mkdirs();
			// Manifest files declare Main-Class A; every other file holds its own file name, so a
			// jar entry's text shows which input it came from.
			Files.writeString(file(name).toPath(), name.endsWith(".MF") ? "Manifest-Version: 1.0\nMain-Class: A\n" : file(name).getName());
		}
	}

	void tree(boolean disks, boolean manifest) throws Exception
	{
		write("AppleIIGo/preverified/A.class", "AppleIIGo/preverified/B.class", "Resources/r.txt");
		if (manifest)
			write("AppleIIGo/bin/MANIFEST.MF");
		if (disks)
			write("Disks/one.dsk", "Disks/two.dsk", "Disks/.hidden");
	}

	String run(int status) throws Exception
	{
		// The working directory is the temp root, so the packer resolves the relative AppleIIGo,
		// Disks and Resources paths inside this test's tree; stderr is merged into stdout.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "AppleIIGoPacker").directory(tmp.getRoot()).redirectErrorStream(true).start();
		// Output is read fully before waitFor so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(status, p.waitFor());
		return out;
	}

	static String entry(JarFile jar, String name) throws Exception
	{
		// Returns null when the jar has no such entry.
		return jar.getEntry(name) == null ? null : new String(jar.getInputStream(jar.getEntry(name)).readAllBytes());
	}

	@Test
	public void writesIndexAndJar() throws Exception
	{
		tree(true, true);
		run(0);
		String index = Files.readString(file("Resources/disks.index").toPath());
		// Compared as sets, so line order in the index does not matter; the dot-file must not
		// appear.
		assertEquals(new HashSet<>(Arrays.asList("one.dsk", "two.dsk")), new HashSet<>(Arrays.asList(index.split("\n"))));
		try (JarFile jar = new JarFile(file("AppleIIGo/AppleIIGo.jar"))) {
			assertEquals("A", jar.getManifest().getMainAttributes().getValue("Main-Class"));
			// Class files land at the jar root, while disks and resources keep their folder
			// prefix.
			for (String name : new String[] { "A.class", "B.class", "Disks/one.dsk", "Disks/two.dsk", "Resources/r.txt" })
				assertEquals(new File(name).getName(), entry(jar, name));
			assertEquals(index, entry(jar, "Resources/disks.index"));
			assertNull(entry(jar, "Disks/.hidden"));
		}
	}

	@Test
	public void missingDisksGivesEmptyIndex() throws Exception
	{
		tree(false, true);
		// Without a Disks folder the run prints an exception yet still exits 0, writing an empty
		// index that is also packed.
		assertTrue(run(0).contains("Exception"));
		assertEquals(0, file("Resources/disks.index").length());
		try (JarFile jar = new JarFile(file("AppleIIGo/AppleIIGo.jar"))) {
			assertEquals("A.class", entry(jar, "A.class"));
			assertEquals("r.txt", entry(jar, "Resources/r.txt"));
			assertEquals("", entry(jar, "Resources/disks.index"));
		}
	}

	@Test
	public void missingManifestWritesNoJar() throws Exception
	{
		tree(true, false);
		// Without a manifest the run exits 1 and no jar is left behind.
		assertTrue(run(1).contains("FileNotFoundException"));
		assertFalse(file("AppleIIGo/AppleIIGo.jar").exists());
	}
}
