package lanmevio;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Runs the program as a user does: in a JVM of its own (it ends with System.exit and keeps its
 * state in static fields), in the given folder, then reads what it wrote there.
 */
final class JobRunner {

    final Path dir;
    int exit;
    String out;

    JobRunner(Path dir) {
        this.dir = dir;
    }

    JobRunner run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                Path.of(LanmeVio.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), "lanmevio.LanmeVio"));
        cmd.addAll(List.of(args));
        Path log = dir.resolve("stdout.txt");
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (!p.waitFor(2, TimeUnit.MINUTES)) {
            p.destroyForcibly();
            throw new AssertionError("still running after two minutes: " + cmd);
        }
        exit = p.exitValue();
        out = Files.readString(log);
        return this;
    }

    /** The elements of that name in the XML file, in document order. */
    NodeList all(String file, String tag) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve(file).toFile()).getElementsByTagName(tag);
    }

    /** The trimmed text of the first element of that name in defaultName.xml. */
    String xml(String tag) throws Exception {
        return all("defaultName.xml", tag).item(0).getTextContent().trim();
    }
}
