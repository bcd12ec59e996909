/*
 * Unpacks Android library archives into the class output directories, compiles their resources and
 * the app's into flat archives with aapt2, links them into one resource package with generated R
 * classes, and writes the properties file that points tests at the result. main runs the steps in
 * a fixed order: the up-to-date check, then the main aars (which supply the packages and -R
 * archives for the link), then the test-only aars, then the app's resources, the link and the
 * properties file. Every external tool call goes through run, so a nonzero exit stops the build
 * with an exception. Intermediate files live under target/aapt.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step at generate-sources (run by Maven as a one-file Java program). Plain Maven cannot use
 * aars, so this unpacks the classes of the aars that maven-dependency-plugin copied to
 * target/aars/main into target/classes (test-only aars into target/test-classes), compiles their
 * resources and the app's with aapt2, and links them against Debian's framework-res.apk into R.java
 * (the app's and every aar's package) and target/resources.ap_, which Robolectric reads through
 * com/android/tools/test_config.properties.
 *
 * Usage: java tools/AarBuild.java <project dir> <framework-res.apk>
 */
public class AarBuild {

    /**
     * Captures the value of the first package attribute found anywhere in the manifest text. It is
     * a plain regex over raw XML, so the first match wins.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path frameworkRes = Path.of(args[1]);
        Path target = base.resolve("target");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path apk = target.resolve("resources.ap_");
        Path work = target.resolve("aapt");

        // Work is skipped only when the output exists and every file and directory under the app
        // res dir, the manifest and the aars tree is strictly older than it. newest gives 0 for
        // absent paths, so an absent input never forces a rebuild on its own.
        if (Files.exists(apk) && newest(List.of(appRes, manifest, target.resolve("aars"))) < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("AarBuild: resources are up to date");
            return;
        }

        List<String> mainAars = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<String> linkArgs = new ArrayList<>();
        // list sorts the aars by path, so the -R order stays the same between runs. That order
        // decides which library's resource wins when two of them clash.
        for (Path aar : list(target.resolve("aars/main"))) {
            // For example, foo-1.0.aar becomes foo-1.0, which gives the work paths
            // aapt/foo-1.0/res and aapt/foo-1.0.zip.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            mainAars.add(aar.getFileName().toString());
            Path res = work.resolve(name + "/res");
            String pkg = unpack(aar, target.resolve("classes"), res);
            packages.add(pkg);
            // An aar with no res/ entries never creates this directory, so it gets no compile step
            // and no -R argument.
            if (Files.isDirectory(res)) {
                Path flat = work.resolve(name + ".zip");
                run("aapt2", "compile", "--dir", res.toString(), "-o", flat.toString());
                linkArgs.add("-R");
                linkArgs.add(flat.toString());
            }
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            // A test aar with the same file name as a main aar has its classes in target/classes
            // already, so it is not unpacked twice.
            if (!mainAars.contains(aar.getFileName().toString())) {
                // With a null resDir only classes are copied, so test-only aars add no resources
                // to the link.
                unpack(aar, target.resolve("test-classes"), null);
            }
        }

        Path appFlat = work.resolve("app.zip");
        run("aapt2", "compile", "--dir", appRes.toString(), "-o", appFlat.toString());
        // The app comes last: with -R the last definition of a resource wins.
        linkArgs.add("-R");
        linkArgs.add(appFlat.toString());

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // --extra-packages makes aapt2 write an R class for each library package as well as the
        // manifest's. --auto-add-overlay lets later -R archives add new resources instead of only
        // overriding existing ones.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", frameworkRes.toString(),
                "--manifest", manifest.toString(), "--auto-add-overlay", "--java", rDir.toString(),
                "--extra-packages", String.join(":", packages), "-o", apk.toString()));
        link.addAll(linkArgs);
        run(link.toArray(new String[0]));

        Path testConfig = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(testConfig.getParent());
        // The paths are absolute, so the file stays valid whatever working directory the tests run
        // from.
        Files.writeString(testConfig, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + manifestPackage(Files.readString(manifest)) + "\n");
        System.out.println("AarBuild: linked " + packages.size() + " libraries into " + apk);
    }

    /**
     * Copies the aar's classes.jar and libs/*.jar contents into classesDir and its res/ into resDir
     * (when resDir is not null), and returns the package of its manifest.
     */
    private static String unpack(Path aar, Path classesDir, Path resDir) throws IOException {
        String pkg = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                // unzip wraps the outer stream without closing it, so it reads only this entry's
                // bytes and the loop then continues with the next aar entry.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unzip(zip, classesDir);
                } else if (name.equals("AndroidManifest.xml")) {
                    pkg = manifestPackage(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                } else if (resDir != null && name.startsWith("res/") && !entry.isDirectory()) {
                    Path out = resDir.resolve(name.substring("res/".length()));
                    Files.createDirectories(out.getParent());
                    // ZipInputStream ends its stream at the entry boundary, so this copies only
                    // the current file.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return pkg;
    }

    private static void unzip(InputStream jar, Path dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Directories come from each file's parent instead. Manifest entries are dropped, and
            // every other entry overwrites a same-named file from an earlier jar.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/MANIFEST")) continue;
            Path out = dir.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String manifestPackage(String manifest) {
        Matcher m = PACKAGE.matcher(manifest);
        // A manifest without a package attribute fails the whole build instead of giving an empty
        // package.
        if (!m.find()) throw new IllegalStateException("manifest without package");
        return m.group(1);
    }

    private static List<Path> list(Path dir) throws IOException {
        // A missing directory, for example when no test aars were copied, counts as an empty list.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /**
     * Returns the largest last-modified time in milliseconds over every file and directory under
     * the given paths, the roots included.
     */
    private static long newest(List<Path> paths) throws IOException {
        long newest = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
                }
            }
        }
        return newest;
    }

    private static void run(String... command) throws IOException, InterruptedException {
        // inheritIO sends the tool's output and errors to this console, so aapt2 diagnostics show
        // up in the build log.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }
}
