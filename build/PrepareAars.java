/*
 * Makes the library archives in target/aars usable by a plain Java build and a resource-aware test
 * run. main starts an aapt command for the app's own resources, then walks the archives in sorted
 * order. For each one it unpacks the archive beside itself, adds its res folder to the command,
 * and merges its jars into target/classes through unzip. Only after every archive is handled does
 * it run aapt once, which writes the R sources and the packaged resource file; a nonzero exit
 * fails the step.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin with `java PrepareAars.java BASEDIR FRAMEWORK_RES`): Maven
 * puts no AAR on a class path, so this unpacks each AAR that copy-dependencies left in
 * target/aars, copies its classes into target/classes, and runs Debian's aapt once over the app's
 * and the AARs' resources to make R.java and the resource APK that Robolectric loads.
 */
public class PrepareAars {
    /**
     * Colon-separated package list for aapt's --extra-packages, which makes it write an R class
     * for each of these packages too, so library code that refers to its own R resolves.
     */
    static final String EXTRA_PACKAGES = "android.support.compat:android.support.coordinatorlayout:"
            + "android.support.design:android.support.transition:android.support.v7.appcompat:"
            + "android.support.v7.cardview:android.support.v7.recyclerview:com.bumptech.glide";

    /**
     * args[0] is the project base directory and args[1] the framework resource jar passed to aapt
     * as -I; both must be given.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path aars = target.resolve("aars");
        Files.createDirectories(classes);
        // The app's own res folder is the first -S entry; each archive's res folder is appended
        // after it in sorted archive order, and --auto-add-overlay lets the later folders bring in
        // resources the app does not declare.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-J", target.resolve("generated-sources/aapt").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // target/aars must already exist, since listFiles gives null for a missing directory and
        // the sort below needs an array.
        File[] files = aars.toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        // Sorting by path fixes both the -S order and the order in which jars overwrite each
        // other's classes, so repeated runs give the same result.
        Arrays.sort(files);
        for (File aar : files) {
            // Each archive unpacks into a sibling folder named without the extension, e.g.
            // aars/foo.aar into aars/foo.
            Path out = aars.resolve(aar.getName().replace(".aar", ""));
            unzip(aar.toPath(), out);
            Path res = out.resolve("res");
            // Missing or empty res folders are left out of the command.
            if (Files.isDirectory(res) && res.toFile().list().length > 0) {
                command.add("-S");
                command.add(res.toString());
            }
            List<Path> jars = new ArrayList<>();
            jars.add(out.resolve("classes.jar"));
            File[] libs = out.resolve("libs").toFile().listFiles((dir, name) -> name.endsWith(".jar"));
            if (libs != null) {
                for (File lib : libs) jars.add(lib.toPath());
            }
            for (Path jar : jars) {
                // The existence check skips archives that ship no classes.jar.
                if (Files.exists(jar)) unzip(jar, classes);
            }
        }
        command.add("--extra-packages");
        command.add(EXTRA_PACKAGES);
        // The -J output folder is created before aapt runs so the generated R sources have
        // somewhere to go.
        Files.createDirectories(target.resolve("generated-sources/aapt"));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until it ends.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + command);
    }

    /**
     * Extracts every entry of zip under into, creating parent folders for files whose directory
     * entries are missing and replacing existing files.
     */
    static void unzip(Path zip, Path into) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                // After normalizing, an entry such as "../x" would land outside into, so such
                // entries are skipped.
                Path dest = into.resolve(entry.getName()).normalize();
                if (!dest.startsWith(into)) continue;
                if (entry.isDirectory()) {
                    Files.createDirectories(dest);
                } else {
                    Files.createDirectories(dest.getParent());
                    // Files.copy reads from the ZipInputStream only up to the end of the current
                    // entry.
                    Files.copy(entries, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
