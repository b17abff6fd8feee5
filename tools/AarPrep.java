import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * 0. Stages the sources: copies each `sources` root (src/main/java, stubs/android) into `staged`,
 *    leaving out the files named in `leftOut`, and those in `pending` unless stageAll=true (the
 *    all-sources check). kotlinc and javac compile only the staged copy.
 *
 * Build step run by Maven (exec-maven-plugin, phase generate-sources) as a single-file Java program:
 *   java tools/AarPrep.java key=value ...
 *
 * 1. For every AAR listed in mainList (written by dependency:build-classpath, in Maven's resolution
 *    order): unzip its classes.jar (and libs/*.jar) into `classes` (= target/classes), copy its res/
 *    into work/NAME/res with the aapt-v1 fixes below, remember its manifest package.
 * 2. For every AAR in testList: unzip its classes.jar into `testClasses` (= target/test-classes).
 * 3. Run aapt v1: app res + all AAR res -> R.java for the app package and every library package
 *    (into `gen`), and the resource package `apk` (.ap_).
 *
 * aapt v1 fixes applied to the copied library res:
 *   (a) values:  <id name="x"/>               -> <item type="id" name="x"/>
 *   (b) layouts: "@id/...                      -> "@+id/...
 *   (c) values:  inside declare-styleable, <attr name="android:X" format=".."/> loses format=,
 *                and a second <attr name="X"> inside the same declare-styleable is dropped
 *                (the drop is a no-op for the library set of this prototype; kept as a guard)
 *   (d) values:  <attr name="android:lStar"/>  -> <attr name="android_lStar" format="float"/>
 *                (API 31 attr unknown to the API-29 framework-res; keeps R.styleable.*_android_lStar)
 *   (e) all XML but raw/: @macro/X           -> the macro's value (macros may use macros), and the
 *                <macro name="X">value</macro> elements (aapt2-only syntax) are dropped. A first pass
 *                collects the macros of all main AARs (a macro may be used by another library).
 *   (f) folders: res/TYPE-...-vNN with NN above frameworkApi (29, the framework-res level) are not copied
 *                (they use API 30+ framework res: android:lStar on items, @android:color/system_*)
 *   (g) values:  <dimen name="x">30%</dimen>   -> <item name="x" type="dimen" format="fraction">30%</item>
 */
public class AarPrep {
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      int i = a.indexOf('=');
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    Path classes = Paths.get(opt.get("classes")).toAbsolutePath().normalize();
    Path testClasses = Paths.get(opt.get("testClasses")).toAbsolutePath().normalize();
    Path work = Paths.get(opt.get("work"));
    Path gen = Paths.get(opt.get("gen"));
    Path apk = Paths.get(opt.get("apk"));

    stageSources();
    deleteTree(work);
    deleteTree(gen);
    Files.createDirectories(work);
    Files.createDirectories(gen);
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    List<String> resDirs = new ArrayList<>();
    LinkedHashSet<String> packages = new LinkedHashSet<>();
    String appPackage = manifestPackage(Files.readString(Paths.get(opt.get("manifest"))));
    frameworkApi = Integer.parseInt(opt.getOrDefault("frameworkApi", "29"));

    List<Path> mainAars = readList(opt.get("mainList"));
    for (Path aar : mainAars) collectMacros(aar);                              // (e), pass 1

    for (Path aar : mainAars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path resOut = work.resolve(name).resolve("res");
      String manifest = null;
      String rTxt = "";
      int resFiles = 0;
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (InputStream in = z.getInputStream(e)) { unzip(in, classes); }
          } else if (n.equals("AndroidManifest.xml")) {
            manifest = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
          } else if (n.equals("R.txt")) {
            rTxt = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
          } else if (n.startsWith("res/")) {
            if (apiAboveFramework(n.split("/")[1])) { skippedFiles++; continue; }   // (f)
            Path out = resOut.resolve(n.substring(4));
            Files.createDirectories(out.getParent());
            byte[] data = z.getInputStream(e).readAllBytes();
            if (n.endsWith(".xml")) {
              String dir = n.split("/")[1];
              data = fixXml(dir, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            Files.write(out, data);
            resFiles++;
          }
        }
      }
      if (resFiles > 0) resDirs.add(resOut.toString());
      // a library needs its own R class when its R.txt lists anything (its code may read R fields)
      if (manifest != null && !rTxt.isBlank()) {
        String pkg = manifestPackage(manifest);
        if (!pkg.equals(appPackage)) packages.add(pkg);
      }
    }

    for (Path aar : readList(opt.get("testList"))) {
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (InputStream in = z.getInputStream(e)) { unzip(in, testClasses); }
          }
        }
      }
    }

    // aapt v1: on a conflict the first -S wins: app res first, then the AARs in Maven's order.
    List<String> cmd = new ArrayList<>(List.of(
        opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay",
        "-M", opt.get("manifest"),
        "-I", opt.get("android"),
        "-J", gen.toString(),
        "-F", apk.toString(),
        "-S", opt.get("res")));
    Path assets = Paths.get(opt.get("res")).resolveSibling("assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    Files.createDirectories(apk.toAbsolutePath().getParent());
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("aapt failed (" + rc + "); command in " + work.resolve("aapt-command.txt"));
      System.exit(rc);
    }
    System.out.println("AarPrep: " + resDirs.size() + " AAR res dirs, R for " + appPackage + " + "
        + packages.size() + " library packages, resources in " + apk + " (" + macros.size() + " macros, "
        + macroRefs + " @macro refs inlined; " + skippedFiles + " files in -v" + (frameworkApi + 1)
        + "+ folders left out; " + percentDimens + " percent dimens)");
  }

  /** Step 0: the staged copy of the sources, without the left-out files (and the pending ones). */
  static void stageSources() throws IOException {
    Path staged = Paths.get(opt.get("staged"));
    deleteTree(staged);
    Set<String> skip = new HashSet<>(listed(opt.get("leftOut")));
    if (!Boolean.parseBoolean(opt.getOrDefault("stageAll", "false"))) skip.addAll(listed(opt.get("pending")));
    int copied = 0;
    for (String root : opt.get("sources").split(File.pathSeparator)) {
      Path from = Paths.get(root);
      if (!Files.isDirectory(from)) continue;
      List<Path> files;
      try (var s = Files.walk(from)) { files = s.filter(Files::isRegularFile).toList(); }
      for (Path f : files) {
        String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
        if (skip.contains(rel)) continue;
        Path out = staged.resolve(rel);
        Files.createDirectories(out.getParent());
        Files.copy(f, out);
        copied++;
      }
    }
    System.out.println("AarPrep: staged " + copied + " source files (" + skip.size() + " left out or pending)");
  }

  /** The paths (relative to src/main/java) in a list file; blank lines and # comments are skipped. */
  static List<String> listed(String file) throws IOException {
    List<String> out = new ArrayList<>();
    if (file == null || !Files.exists(Paths.get(file))) return out;
    for (String line : Files.readAllLines(Paths.get(file))) {
      line = line.replaceAll("#.*", "").trim();
      if (!line.isEmpty()) out.add(line.split("\\s+")[0]);
    }
    return out;
  }

  static int frameworkApi;
  static int skippedFiles, macroRefs, percentDimens;
  static final Map<String, String> macros = new LinkedHashMap<>();          // name -> raw value
  static final Map<String, String> resolvedMacros = new HashMap<>();
  static final Pattern MACRO_DEF =
      Pattern.compile("[ \\t]*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>[ \\t]*\\r?\\n?", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@(?:[A-Za-z0-9_.]+:)?macro/([A-Za-z0-9_.]+)");
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");

  /** (f): a res folder qualified for an API level the framework-res does not have (values-v31 ...). */
  static boolean apiAboveFramework(String dir) {
    Matcher m = API_QUALIFIER.matcher(dir);
    return m.find() && Integer.parseInt(m.group(1)) > frameworkApi;
  }

  /** (e), pass 1: the <macro> definitions in the values folders of one AAR. */
  static void collectMacros(Path aar) throws IOException {
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (!n.startsWith("res/values") || !n.endsWith(".xml") || apiAboveFramework(n.split("/")[1])) continue;
        String xml = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = MACRO_DEF.matcher(xml);
        while (m.find()) {
          String old = macros.put(m.group(1), m.group(2).trim());
          if (old != null && !old.equals(m.group(2).trim())) {
            throw new IllegalStateException("macro " + m.group(1) + " defined twice: " + old + " / " + m.group(2));
          }
        }
      }
    }
  }

  /** (e): the value of a macro with the macros it uses inlined, escaped so it also fits an attribute. */
  static String macroValue(String name, Deque<String> stack) {
    String done = resolvedMacros.get(name);
    if (done != null) return done;
    String raw = macros.get(name);
    if (raw == null) throw new IllegalStateException("@macro/" + name + " is not defined in any AAR");
    if (stack.contains(name)) {
      List<String> path = new ArrayList<>(stack);
      Collections.reverse(path);
      path.add(name);
      throw new IllegalStateException("macro cycle: " + String.join(" -> ", path));
    }
    if (raw.contains("<")) throw new IllegalStateException("macro " + name + " holds markup: " + raw);
    stack.push(name);
    Matcher m = MACRO_REF.matcher(raw);
    StringBuilder out = new StringBuilder();
    while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(macroValue(m.group(1), stack)));
    m.appendTail(out);
    stack.pop();
    String value = out.toString().replace("\"", "&quot;");
    resolvedMacros.put(name, value);
    return value;
  }

  /** (e): drop the macro definitions, inline the references. */
  static String inlineMacros(String s) {
    if (!s.contains("macro")) return s;
    s = MACRO_DEF.matcher(s).replaceAll("");
    Matcher m = MACRO_REF.matcher(s);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      m.appendReplacement(out, Matcher.quoteReplacement(macroValue(m.group(1), new ArrayDeque<>())));
      macroRefs++;
    }
    m.appendTail(out);
    return out.toString();
  }

  static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
  static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");

  static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen(\\s+name=\"[^\"]+\")\\s*>(\\s*-?[0-9.]+%p?\\s*)</dimen>");

  static String fixXml(String dir, String s) {
    if (dir.startsWith("raw")) return s;
    s = inlineMacros(s);                                                       // (e)
    if (dir.startsWith("layout")) {
      return s.replace("\"@id/", "\"@+id/");                                  // (b)
    }
    if (!dir.startsWith("values")) return s;
    s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");   // (a)
    s = s.replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>"); // (d)
    Matcher pd = PERCENT_DIMEN.matcher(s);                                     // (g)
    StringBuilder sb = new StringBuilder();
    while (pd.find()) {
      pd.appendReplacement(sb, Matcher.quoteReplacement(
          "<item" + pd.group(1) + " type=\"dimen\" format=\"fraction\">" + pd.group(2) + "</item>"));
      percentDimens++;
    }
    pd.appendTail(sb);
    s = sb.toString();
    Matcher m = STYLEABLE.matcher(s);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      m.appendReplacement(out, Matcher.quoteReplacement(fixStyleable(m.group())));
    }
    m.appendTail(out);
    return out.toString();
  }

  static final Pattern ATTR_ELEMENT =
      Pattern.compile("[ \\t]*(<attr\\b[^>]*/>|<attr\\b[^>]*[^/]>.*?</attr>)[ \\t]*\\r?\\n?", Pattern.DOTALL);

  /** (c): inside one declare-styleable: android:X attrs lose format=, repeated attr names are dropped. */
  static String fixStyleable(String block) {
    Set<String> seen = new HashSet<>();
    Matcher m = ATTR_ELEMENT.matcher(block);
    StringBuilder out = new StringBuilder();
    while (m.find()) {
      String whole = m.group();
      Matcher n = NAME.matcher(m.group(1));
      String repl = whole;
      if (n.find()) {
        String name = n.group(1);
        if (!seen.add(name)) {
          repl = "";                                                           // duplicate: drop it
        } else if (name.startsWith("android:")) {
          repl = whole.replaceFirst("\\s+format=\"[^\"]*\"", "");            // android:X: no format=
        }
      }
      m.appendReplacement(out, Matcher.quoteReplacement(repl));
    }
    m.appendTail(out);
    return out.toString();
  }

  static String manifestPackage(String manifest) {
    Matcher m = Pattern.compile("\\bpackage=\"([^\"]+)\"").matcher(manifest);
    if (!m.find()) throw new IllegalStateException("no package= in manifest");
    return m.group(1);
  }

  static List<Path> readList(String file) throws IOException {
    List<Path> out = new ArrayList<>();
    if (file == null) return out;
    String text = Files.readString(Paths.get(file)).trim();
    if (text.isEmpty()) return out;
    for (String p : text.split(File.pathSeparator)) {
      p = p.trim();
      if (p.endsWith(".aar")) out.add(Paths.get(p));
    }
    return out;
  }

  static void unzip(InputStream jar, Path dest) throws IOException {
    ZipInputStream zin = new ZipInputStream(jar);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      if (e.isDirectory()) continue;
      Path out = dest.resolve(e.getName()).normalize();
      if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
      Files.createDirectories(out.getParent());
      Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
    }
  }
}
