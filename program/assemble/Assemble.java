import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by Maven with the JDK's source launcher): assembles the Eclipse runtime the
 * program runs in, under target/eclipse.
 *
 * <ul>
 * <li>Eclipse and OSGi bundles from Maven Central go to plugins/ as they are.</li>
 * <li>A plain jar that an Eclipse bundle requires under a bundle name is wrapped as that bundle
 * (see WRAPS).</li>
 * <li>The program's classes and its private libraries (the other jars of its runtime class path,
 * stubs included) become one directory bundle, com.adobe.flexbuilder.program, which requires the
 * Eclipse bundles and exports the program's packages.</li>
 * <li>Each folder of bundles/ (manifest, plugin.xml, icons of one plug-in id) is copied; a
 * plug-in's activator package moves into its folder, which activates lazily.</li>
 * <li>configuration/config.ini lists the bundles, their start levels, the application and product.</li>
 * <li>native/ holds the stand-ins of the native libraries (built by the stubs module); the start
 * puts it on java.library.path.</li>
 * </ul>
 *
 * Arguments: deps-dir extra-dir classes-dir bundles-dir out-dir application-id product-id native-dir
 */
public class Assemble {

	static final String MAIN = "com.adobe.flexbuilder.program";

	/**
	 * file-name prefix of a plain jar, bundle name, bundle version, and whether the bundle exports
	 * that jar's packages (the others are private to the bundle)
	 */
	static final String[][] WRAPS = {
		{ "jakarta.annotation-api-", "javax.annotation", "1.3.5", "export" },
		// its own manifest requires servlet and JSP packages that only its servlet helpers use
		{ "commons-jxpath-", "org.apache.commons.jxpath", "1.3.0", "export" },
		{ "lucene-core-", "org.apache.lucene.core", "9.4.2", "export" },
		{ "lucene-analysis-common-", "org.apache.lucene.analysis-common", "9.4.2", "export" },
		{ "lucene-analysis-smartcn-", "org.apache.lucene.analysis-smartcn", "9.4.2", "export" },
		{ "batik-", "org.apache.batik.css", "1.17.0", "export" },
		{ "xmlgraphics-commons-", "org.apache.batik.css", "1.17.0", "export" },
		// The compiler model runs with the libraries it was built with (Guava 20 among them), apart
		// from the program's own (Guava 10), so it is a bundle of its own.
		{ "org.apache.flex.flexjs.compiler.compiler-", "org.apache.flex.compiler", "0.8.0", "export" },
		{ "guava-20.", "org.apache.flex.compiler", "0.8.0", "private" },
		{ "antlr-runtime-", "org.apache.flex.compiler", "0.8.0", "private" },
		// antlr 2 is also the program's (its own lexers and parsers hand tokens to the compiler model's):
		// one copy, exported
		{ "antlr-2.", "org.apache.flex.compiler", "0.8.0", "export" },
		{ "commons-cli-", "org.apache.flex.compiler", "0.8.0", "private" },
		{ "commons-io-2.4", "org.apache.flex.compiler", "0.8.0", "private" },
		{ "lzma-sdk-4j-", "org.apache.flex.compiler", "0.8.0", "private" },
		{ "flex-tool-api-", "org.apache.flex.compiler", "0.8.0", "private" },
	};

	/** group prefixes (file names are groupId.artifactId-version.jar) that are platform bundles */
	static final String[] PLATFORM = { "org.eclipse.platform.", "org.eclipse.jdt.", "org.eclipse.emf.",
			"org.eclipse.birt.", "org.osgi.", "org.apache.felix.", "com.ibm.icu.", "jakarta.inject.",
			"commons-jxpath." };

	/** bundles started early, as an Eclipse product does */
	static final Map<String, String> START = Map.of(
			"org.eclipse.equinox.common", "@2:start",
			"org.apache.felix.scr", "@2:start",
			"org.eclipse.equinox.event", "@2:start",
			"org.eclipse.core.runtime", "@start");

	public static void main(String[] a) throws Exception {
		Path deps = Paths.get(a[0]), extra = Paths.get(a[1]), classes = Paths.get(a[2]),
				bundles = Paths.get(a[3]), out = Paths.get(a[4]);
		String app = a[5], product = a[6];
		Path nativeDir = a.length > 7 ? Paths.get(a[7]) : null;
		Path plugins = out.resolve("plugins");
		// Each run starts from an empty tree, and Files.copy without REPLACE_EXISTING at the copy
		// below fails on any leftover file.
		deleteTree(out);
		Files.createDirectories(plugins);

		List<Path> jars = new ArrayList<>();
		for (Path dir : List.of(deps, extra))
			if (Files.isDirectory(dir))
				try (Stream<Path> s = Files.list(dir)) {
					// Sorted so bundle names, class paths and config.ini come out the same on
					// every run.
					s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
				}

		Map<String, String> installed = new TreeMap<>(); // bsn -> plugins-relative name
		Set<String> fragments = new HashSet<>();
		List<Path> privateLibs = new ArrayList<>();
		Map<String, List<Path>> wrapped = new TreeMap<>();
		String launcher = null;
		for (Path jar : jars) {
			String name = jar.getFileName().toString();
			String[] wrap = wrapOf(name);
			if (wrap != null) {
				// One key per bundle: all the jars sharing org.apache.flex.compiler_0.8.0
				// (compiler, guava-20, antlr…) go into one bundle.
				wrapped.computeIfAbsent(wrap[1] + "_" + wrap[2], k -> new ArrayList<>()).add(jar);
				continue;
			}
			Manifest mf = manifest(jar);
			String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
			// Every jar from extra counts as platform; a jar from deps counts only by name prefix.
			// A jar without a Bundle-SymbolicName always stays private.
			boolean platform = jar.getParent().equals(extra)
					|| Arrays.stream(PLATFORM).anyMatch(name::startsWith);
			if (bsn == null || !platform) {
				privateLibs.add(jar);
				continue;
			}
			// Drops directives such as ";singleton:=true".
			bsn = bsn.split(";")[0].trim();
			String version = mf.getMainAttributes().getValue("Bundle-Version");
			String target = bsn + "_" + version + ".jar";
			Files.copy(jar, plugins.resolve(target));
			// The launcher is not put into installed, so it is left out of osgi.bundles;
			// launcher.txt names it.
			if (bsn.equals("org.eclipse.equinox.launcher")) {
				launcher = target;
				continue;
			}
			installed.put(bsn, target);
			// Fragments are kept out of Require-Bundle, since a fragment cannot be required.
			if (mf.getMainAttributes().getValue("Fragment-Host") != null)
				fragments.add(bsn);
		}

		for (Map.Entry<String, List<Path>> w : wrapped.entrySet()) {
			// Splitting on '_' works because no name or version in WRAPS contains one.
			String[] nv = w.getKey().split("_");
			Path dir = plugins.resolve(w.getKey());
			Files.createDirectories(dir.resolve("META-INF"));
			Set<String> pkgs = new TreeSet<>();
			List<String> cp = new ArrayList<>();
			for (Path jar : w.getValue()) {
				Files.copy(jar, dir.resolve(jar.getFileName()));
				cp.add(jar.getFileName().toString());
				// "private" jars stay on the bundle class path, but their packages are not
				// exported.
				if ("export".equals(wrapOf(jar.getFileName().toString())[3]))
					pkgs.addAll(packagesOfJar(jar));
			}
			writeManifest(dir, nv[0], nv[1], Map.of(
					"Bundle-ClassPath", String.join(",", cp),
					"Export-Package", pkgs.stream().map(p -> p + ";version=\"" + nv[1] + "\"")
							.collect(Collectors.joining(","))));
			installed.put(nv[0], w.getKey());
		}

		// The plug-in folder bundles. A plug-in's activator package moves out of the program bundle
		// into its folder bundle, which exports it and activates lazily, so that the activator starts
		// when the program first loads a class of that package, as in any Eclipse product.
		Map<String, Manifest> folders = new TreeMap<>();
		if (Files.isDirectory(bundles))
			try (Stream<Path> s = Files.list(bundles)) {
				for (Path b : s.sorted().collect(Collectors.toList())) {
					if (!Files.exists(b.resolve("META-INF/MANIFEST.MF")))
						continue;
					try (InputStream in = Files.newInputStream(b.resolve("META-INF/MANIFEST.MF"))) {
						folders.put(b.getFileName().toString(), new Manifest(in));
					}
				}
			}
		Map<String, String> movedPackages = new TreeMap<>(); // package -> plug-in id
		for (Map.Entry<String, Manifest> f : folders.entrySet()) {
			String activator = f.getValue().getMainAttributes().getValue("Bundle-Activator");
			if (activator == null || activator.lastIndexOf('.') < 0)
				continue;
			// A package named by two folders stays with the first in sorted order (putIfAbsent),
			// and only packages present in classes move.
			String pkg = activator.trim().substring(0, activator.trim().lastIndexOf('.'));
			if (Files.isDirectory(classes.resolve(pkg.replace('.', '/'))))
				movedPackages.putIfAbsent(pkg, f.getKey());
		}

		// Optional requirements let the program bundle resolve even when one of these bundles does
		// not.
		String platformRequire = installed.keySet().stream()
				.filter(b -> !fragments.contains(b))
				.filter(b -> b.startsWith("org.eclipse.") || b.equals("org.w3c.css.sac") || b.equals("com.ibm.icu")
						|| b.equals("org.apache.flex.compiler"))
				.map(b -> b + ";resolution:=optional").collect(Collectors.joining(","));

		// The program bundle.
		Path main = plugins.resolve(MAIN + "_1.0.0");
		copyTree(classes, main);
		Files.createDirectories(main.resolve("lib"));
		List<String> bcp = new ArrayList<>(List.of("."));
		for (Path jar : privateLibs) {
			Files.copy(jar, main.resolve("lib").resolve(jar.getFileName()));
			bcp.add("lib/" + jar.getFileName());
		}
		// The program reaches the moved activator packages through its dynamic import (as the folder
		// bundles reach each other's), not by requiring their bundles: requirements both ways would make
		// the bundle graph cyclic, and the workbench's ordering of extensions by it fails on cycles.
		String require = platformRequire;
		// The program's packages, including its stand-ins (stubs jar). Packages it shares with
		// outside bundles (stand-ins of removed Eclipse classes, the patched batik scanner) are
		// exported with a mandatory attribute: plug-ins that require the program bundle see them,
		// no other bundle imports them by mistake.
		// The private libraries' packages are exported the same way, for the plug-in folders whose
		// activator packages moved out of the program bundle (they use wsdl4j, BlazeDS…).
		Set<String> programPackages = new TreeSet<>(packagesOfDir(classes));
		Set<String> libraryPackages = new TreeSet<>();
		for (Path jar : privateLibs)
			if (jar.getFileName().toString().startsWith("com.adobe.flexbuilder.stubs-"))
				programPackages.addAll(packagesOfJar(jar));
			else
				libraryPackages.addAll(packagesOfJar(jar));
		// A package in both the program and a library is exported once, as a program package.
		libraryPackages.removeAll(programPackages);
		String exports = Stream.concat(
				programPackages.stream().filter(p -> !movedPackages.containsKey(p))
						.map(p -> p.startsWith("org.") ? p + ";program=split;mandatory:=program" : p),
				libraryPackages.stream().map(p -> p + ";program=split;mandatory:=program"))
				.filter(p -> !p.startsWith("java."))
				.collect(Collectors.joining(","));
		Map<String, String> h = new LinkedHashMap<>();
		h.put("Bundle-ClassPath", String.join(",", bcp));
		h.put("Require-Bundle", require);
		// An empty Export-Package header is left out.
		if (!exports.isEmpty())
			h.put("Export-Package", exports);
		h.put("DynamicImport-Package", "*");
		writeManifest(main, MAIN, "1.0.0", h);

		List<String> folderBundles = new ArrayList<>();
		for (Map.Entry<String, Manifest> f : folders.entrySet()) {
			String id = f.getKey();
			Path target = plugins.resolve(id + "_1.0.0");
			copyTree(bundles.resolve(id), target);
			// install files a plug-in ships (the standalone splash images) go to the install folder,
			// the folder above eclipse/, where the program looks for them
			copyTree(bundles.resolve(id).resolve("assets"), out.toAbsolutePath().getParent().resolve("assets"));
			List<String> own = movedPackages.entrySet().stream().filter(e -> e.getValue().equals(id))
					.map(Map.Entry::getKey).collect(Collectors.toList());
			Attributes at = f.getValue().getMainAttributes();
			if (!own.isEmpty()) {
				for (String pkg : own) {
					// Only the package's own files move; subfolders are other packages and stay.
					// Moving leaves one copy of each class, in the folder bundle.
					Path from = main.resolve(pkg.replace('.', '/'));
					Path to = target.resolve(pkg.replace('.', '/'));
					Files.createDirectories(to);
					try (Stream<Path> s = Files.list(from)) {
						for (Path file : s.filter(Files::isRegularFile).collect(Collectors.toList()))
							Files.move(file, to.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				// These replace any Export-Package, activation policy, requirements or imports the
				// folder's own manifest had.
				at.putValue("Export-Package", String.join(",", own));
				at.putValue("Bundle-ActivationPolicy", "lazy");
				at.putValue("Require-Bundle", MAIN + "," + platformRequire);
				at.putValue("DynamicImport-Package", "*");
				// The manifest is rewritten only when packages moved; otherwise the copied one
				// stays as is.
				try (OutputStream os = Files.newOutputStream(target.resolve("META-INF/MANIFEST.MF"))) {
					f.getValue().write(os);
				}
			}
			folderBundles.add(id + "_1.0.0");
		}
		// The PHP service's installer unpacks installer/ZendFramework.zip (the AMF framework) into the
		// web root: the archive is made from the framework's stand-in library (stubs/php/library).
		zipFolder(bundles.toAbsolutePath().getParent().resolve("stubs/php/library"), "ZendFramework/library",
				plugins.resolve("com.adobe.flexbuilder.services.PHPService_1.0.0/installer/ZendFramework.zip"));

		// config.ini
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, String> e : installed.entrySet()) {
			// The framework bundle is named by osgi.framework, not listed among the bundles.
			if (e.getKey().equals("org.eclipse.osgi"))
				continue;
			// An entry looks like reference\:file\:org.apache.felix.scr_<version>.jar@2:start:
			// start level 2, started at launch.
			append(list, e.getValue() + START.getOrDefault(e.getKey(), ""));
		}
		append(list, MAIN + "_1.0.0");
		// not marked to start: the launcher starts a lazy folder bundle by its activation policy
		// (on the first use of its activator package). The code model's plug-in is the exception:
		// its activator installs the project manager that every caller of CMFactory needs, and those
		// callers are program-bundle classes, whose use starts no folder bundle. So is the mobile
		// launching plug-in: its activator registers the platforms' launch handlers with
		// MultiPlatformLaunchManager, which only program-bundle classes call.
		for (String fb : folderBundles)
			append(list, fb + (fb.equals("com.adobe.flexbuilder.codemodel_1.0.0")
					|| fb.equals("com.adobe.flexide.launching.multiplatform_1.0.0") ? "@4:start" : "@4"));
		Path conf = out.resolve("configuration");
		Files.createDirectories(conf);
		// "\:" is a properties-file escape; the value read is file:plugins/….
		String ini = "osgi.framework=file\\:plugins/" + installed.get("org.eclipse.osgi") + "\n"
				+ "osgi.bundles=" + list + "\n"
				+ "osgi.bundles.defaultStartLevel=4\n"
				+ "osgi.configuration.cascaded=false\n"
				+ "osgi.checkConfiguration=true\n"
				+ "eclipse.application=" + app + "\n"
				+ "eclipse.product=" + product + "\n";
		Files.writeString(conf.resolve("config.ini"), ini);
		Files.writeString(out.resolve("launcher.txt"), "plugins/" + launcher + "\n");
		Files.createDirectories(out.resolve("native"));
		if (nativeDir != null)
			copyTree(nativeDir, out.resolve("native"));
		System.out.println("[assemble] " + installed.size() + " bundles, " + privateLibs.size()
				+ " private libraries, " + folderBundles.size() + " plug-in folders -> " + out);
	}

	static void append(StringBuilder sb, String entry) {
		if (sb.length() > 0)
			sb.append(',');
		// "reference:" makes the framework use each bundle where it lies instead of copying it.
		sb.append("reference\\:file\\:").append(entry);
	}

	/**
	 * The first matching prefix in WRAPS wins, so order matters: "batik-" takes every batik jar,
	 * "commons-io-2.4" only that version.
	 */
	static String[] wrapOf(String name) {
		for (String[] w : WRAPS)
			if (name.startsWith(w[0]))
				return w;
		return null;
	}

	static Manifest manifest(Path jar) throws IOException {
		try (JarFile jf = new JarFile(jar.toFile())) {
			return jf.getManifest();
		}
	}

	static Set<String> packagesOfJar(Path jar) throws IOException {
		Set<String> pkgs = new TreeSet<>();
		try (ZipFile z = new ZipFile(jar.toFile())) {
			// Classes at the jar root (no package) and entries under META-INF are left out.
			z.stream().map(ZipEntry::getName).filter(n -> n.endsWith(".class") && n.contains("/")
					&& !n.startsWith("META-INF"))
					.forEach(n -> pkgs.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.')));
		}
		return pkgs;
	}

	static Set<String> packagesOfDir(Path dir) throws IOException {
		Set<String> pkgs = new TreeSet<>();
		try (Stream<Path> s = Files.walk(dir)) {
			s.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
				Path rel = dir.relativize(p.getParent());
				// Class files directly in dir give an empty relative path and add no package.
				if (rel.getNameCount() > 0 && !rel.toString().isEmpty())
					pkgs.add(rel.toString().replace(File.separatorChar, '.'));
			});
		}
		return pkgs;
	}

	static void writeManifest(Path bundleDir, String bsn, String version, Map<String, String> headers)
			throws IOException {
		Manifest mf = new Manifest();
		Attributes at = mf.getMainAttributes();
		at.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		at.putValue("Bundle-ManifestVersion", "2");
		// Every generated bundle is a singleton: only one version of it can resolve.
		at.putValue("Bundle-SymbolicName", bsn + ";singleton:=true");
		at.putValue("Bundle-Version", version);
		// Added after the fixed headers, so a header given here replaces one of them.
		headers.forEach(at::putValue);
		Files.createDirectories(bundleDir.resolve("META-INF"));
		try (OutputStream os = Files.newOutputStream(bundleDir.resolve("META-INF/MANIFEST.MF"))) {
			mf.write(os);
		}
	}

	static void copyTree(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from))
			return;
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : s.collect(Collectors.toList())) {
				// Resolved as a string, so the relative path need not come from the target's file
				// system.
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Zips the folder under the prefix folder, each folder's entry before the entries in it. */
	static void zipFolder(Path from, String prefix, Path zip) throws IOException {
		if (!Files.isDirectory(from))
			return;
		Files.createDirectories(zip.getParent());
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> s = Files.walk(from)) {
			// Writes an entry for each folder of the prefix above the last:
			// "ZendFramework/library" gives "ZendFramework/", and the walk's first path gives
			// "ZendFramework/library/".
			for (int i = prefix.indexOf('/'); i > 0; i = prefix.indexOf('/', i + 1))
				out.putNextEntry(new ZipEntry(prefix.substring(0, i + 1)));
			// Sorting puts a folder before the paths inside it, so each folder's entry comes
			// first.
			for (Path p : s.sorted().collect(Collectors.toList())) {
				String name = (prefix + "/" + from.relativize(p)).replace('\\', '/').replaceAll("/$", "");
				out.putNextEntry(new ZipEntry(Files.isDirectory(p) ? name + "/" : name));
				if (!Files.isDirectory(p))
					Files.copy(p, out);
			}
		}
	}

	static void deleteTree(Path p) throws IOException {
		if (!Files.exists(p))
			return;
		try (Stream<Path> s = Files.walk(p)) {
			// Reverse order deletes a folder's contents before the folder.
			for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
				Files.delete(q);
		}
	}
}
