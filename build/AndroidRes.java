/*
 * Rewrites Android resource ids for a build in two steps, each run as its own command. pin reads
 * the kept R.java and the resource tree. It then writes public.xml and ids.xml, which pin each
 * kept id whose resource exists and move anim ids onto type TEMP. After linking, swap exchanges
 * type ids ATTR and TEMP in the APK's resources.arsc, in its XML entries and in every generated
 * R.java. It then compares the app's linked R with the kept one and fails on any mismatch. readR
 * parses R.java files for both steps, and swapId does every id exchange in swap.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build helper run by build/resources.sh (java's single-file launcher), for the ids of the kept
 * src/main/java/.../R.java, which aapt 1 can't give directly:
 *   pin R.java RES OUT            writes OUT/values/public.xml and ids.xml pinning every kept id whose
 *                                 resource RES defines (anim at type TEMP, since aapt 1 wants attr first)
 *   swap APK GEN_DIR R.java PKG   swaps type ids ATTR (0x01) and TEMP in the linked APK and the generated
 *                                 R classes, then checks that every pinned id equals the kept one
 */
public class AndroidRes {
    /**
     * Type byte of attr in an app id laid out as 0xPPTTEEEE: package, type, entry.
     */
    static final int ATTR = 0x01;
    /**
     * Type byte that anim takes at pin time; swap exchanges it with ATTR.
     */
    static final int TEMP = 0x02;
    /**
     * Also matches the outer class R, so each field is filed under the nearest class header above
     * it.
     */
    static final Pattern CLASS = Pattern.compile("class (\\w+) \\{");
    /**
     * Matches only scalar int fields with a hex value; int[] fields and decimal values don't
     * match.
     */
    static final Pattern FIELD = Pattern.compile("public static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");

    /**
     * Any first argument other than "pin" selects swap.
     */
    public static void main(String[] args) throws IOException {
        if (args[0].equals("pin")) {
            pin(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
        } else {
            swap(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]), args[4]);
        }
    }

    /** type -> (field name -> id) of an R.java's int fields. */
    static Map<String, Map<String, Integer>> readR(Path r) throws IOException {
        // Insertion-ordered maps keep the class and field order of the file.
        Map<String, Map<String, Integer>> out = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(r)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = FIELD.matcher(line);
            // Fields seen before any class header are dropped, and a repeated name in one class
            // keeps its last value.
            if (f.find() && type != null) {
                // The hex is parsed as a long and then narrowed, since values from 0x80000000 up
                // overflow Integer.parseInt; narrowing keeps the same 32 bits.
                out.computeIfAbsent(type, k -> new LinkedHashMap<>())
                        .put(f.group(1), (int) Long.parseLong(f.group(2).substring(2), 16));
            }
        }
        return out;
    }

    /** Names (as R fields) that RES defines, by type. */
    static Map<String, List<String>> defined(Path res) throws IOException {
        // A name defined under several qualifier folders appears once per folder.
        Map<String, List<String>> out = new LinkedHashMap<>();
        // Captures the tag, or an item with its type attribute, and the name from values files;
        // attr and declare-styleable are not among the tags, so those types are never reported.
        Pattern value = Pattern.compile("<(color|string|style|dimen|array|string-array|item type=\"\\w+\")[^>]*?name=\"([^\"]+)\"");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The folder name up to its first '-' is the type, so drawable-hdpi and values-fr
                // become drawable and values.
                String dir = p.getParent().getFileName().toString().split("-")[0];
                String file = p.getFileName().toString();
                if (dir.equals("values")) {
                    Matcher m = value.matcher(Files.readString(p));
                    while (m.find()) {
                        // For example, <item type="id" name="x"> gives type id, and string-array
                        // is filed under array, the class R uses for it.
                        String t = m.group(1).startsWith("item") ? m.group(1).replaceAll(".*\"(\\w+)\"", "$1")
                                : m.group(1).equals("string-array") ? "array" : m.group(1);
                        out.computeIfAbsent(t, k -> new ArrayList<>()).add(m.group(2));
                    }
                } else {
                    // Other files are named by the file name before its first dot, so bg.9.png
                    // gives bg.
                    out.computeIfAbsent(dir, k -> new ArrayList<>()).add(file.substring(0, file.indexOf('.')));
                }
            }
        }
        return out;
    }

    static void pin(Path rJava, Path res, Path outDir) throws IOException {
        Map<String, List<String>> defined = defined(res);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Copies the XML header already in pub, so both files start the same.
        StringBuilder ids = new StringBuilder(pub);
        for (Map.Entry<String, Map<String, Integer>> type : readR(rJava).entrySet()) {
            for (Map.Entry<String, Integer> e : type.getValue().entrySet()) {
                String name = e.getKey();
                int id = e.getValue();
                // Each id field is declared in ids.xml and is also pinned in public.xml below,
                // without needing a defined resource.
                if (type.getKey().equals("id")) {
                    ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                } else {
                    String real = null;
                    // R field names have dots turned into underscores, so style Theme.App matches
                    // field Theme_App and is written back under its dotted name.
                    for (String d : defined.getOrDefault(type.getKey(), List.of())) {
                        if (d.replace('.', '_').equals(name)) real = d;
                    }
                    // Kept fields with no defined resource, which includes every attr, are left
                    // unpinned.
                    if (real == null) continue;
                    name = real;
                }
                // Replaces only the type byte: 0x7f010004 becomes 0x7f020004, and swap later moves
                // type TEMP back to ATTR.
                if (type.getKey().equals("anim")) id = (id & 0xff00ffff) | (TEMP << 16);
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type.getKey(), name, id));
            }
        }
        Files.createDirectories(outDir.resolve("values"));
        Files.writeString(outDir.resolve("values/public.xml"), pub + "</resources>\n");
        Files.writeString(outDir.resolve("values/ids.xml"), ids + "</resources>\n");
    }

    /**
     * Exchanges type bytes ATTR and TEMP for package 0x7f only and keeps the entry: 0x7f010005
     * becomes 0x7f020005 and back again, and any other value is returned unchanged.
     */
    static int swapId(int v) {
        int pkgType = v >>> 16;
        if (pkgType == (0x7f00 | ATTR)) return (v & 0xffff) | ((0x7f00 | TEMP) << 16);
        if (pkgType == (0x7f00 | TEMP)) return (v & 0xffff) | ((0x7f00 | ATTR) << 16);
        return v;
    }

    /** Swaps the two type ids in every aligned word that holds an app resource id. */
    static void swapWords(ByteBuffer b) {
        // Absolute gets and puts at each 4-byte offset leave the buffer position untouched;
        // trailing bytes past the last whole word are not touched.
        for (int i = 0; i + 4 <= b.limit(); i += 4) {
            b.putInt(i, swapId(b.getInt(i)));
        }
    }

    /**
     * Walks chunks in the Android resource table format: a short type at +0, a short header size
     * at +2 and an int total size at +4.
     */
    static byte[] patchTable(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Every id-shaped word in the table is exchanged first; the walk below then swaps the type
        // names and renumbers the type chunks.
        swapWords(b);
        // Starts after the table header, and each top-level chunk is stepped over by its size.
        int pos = b.getShort(2) & 0xffff;
        while (pos < data.length) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0200) {
                int header = b.getShort(pos + 2) & 0xffff;
                // The package header holds an 8-byte chunk header, a 4-byte id and a 256-byte name
                // before the typeStrings offset, which counts from the package start.
                int typeStrings = pos + b.getInt(pos + 8 + 4 + 256);
                // The string offset array follows directly after the pool's own header.
                int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
                // Type ids start at 1 and string indices at 0, so entry ATTR-1 names type ATTR;
                // swapping the two offsets makes the names follow the swapped ids.
                int a = b.getInt(offsets + 4 * (ATTR - 1));
                b.putInt(offsets + 4 * (ATTR - 1), b.getInt(offsets + 4 * (TEMP - 1)));
                b.putInt(offsets + 4 * (TEMP - 1), a);
                int p = pos + header;
                while (p < pos + size) {
                    int t = b.getShort(p) & 0xffff;
                    // Type chunks (0x0201) and type-spec chunks (0x0202) hold their type id in the
                    // byte at offset 8.
                    if (t == 0x0201 || t == 0x0202) {
                        int id = data[p + 8] & 0xff;
                        data[p + 8] = (byte) (id == ATTR ? TEMP : id == TEMP ? ATTR : id);
                    }
                    p += b.getInt(p + 4);
                }
            }
            pos += size;
        }
        return data;
    }

    static void swap(Path apk, Path gen, Path keptR, String pkg) throws IOException {
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> en = in.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                byte[] data;
                try (InputStream is = in.getInputStream(e)) {
                    data = is.readAllBytes();
                }
                if (e.getName().equals("resources.arsc")) {
                    data = patchTable(data);
                } else if (e.getName().endsWith(".xml")) {
                    swapWords(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
                // A fresh entry keeps only the name, so every entry that wasn't STORED is written
                // with the default method.
                ZipEntry o = new ZipEntry(e.getName());
                // ZipOutputStream needs the size and CRC before a STORED entry is written, so both
                // are computed here from the patched bytes.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setMethod(ZipEntry.STORED);
                    o.setSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        // Replaces the APK only after the try block has closed and finished the archive.
        Files.move(tmp, apk, java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        // String concatenation gives the class [12], so this matches 0x7f01xxxx and 0x7f02xxxx; it
        // works only while both type ids are single digits.
        Pattern hex = Pattern.compile("0x7f0[" + ATTR + TEMP + "]([0-9a-fA-F]{4})");
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(gen)) {
            rFiles = s.filter(p -> p.getFileName().toString().equals("R.java")).toList();
        }
        for (Path p : rFiles) {
            Matcher m = hex.matcher(Files.readString(p));
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                // Each match is rewritten in lowercase 0x%08x form; the replacement has no $ or
                // backslash, so appendReplacement takes it as literal text.
                int v = swapId((int) Long.parseLong(m.group().substring(2), 16));
                m.appendReplacement(sb, String.format("0x%08x", v));
            }
            m.appendTail(sb);
            Files.writeString(p, sb.toString());
        }

        // The app's R.java is found from the package name, so a.b gives GEN_DIR/a/b/R.java.
        Path appR = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Map<String, Map<String, Integer>> linked = readR(appR);
        int checked = 0;
        List<String> wrong = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> type : readR(keptR).entrySet()) {
            Map<String, Integer> got = linked.getOrDefault(type.getKey(), Map.of());
            for (Map.Entry<String, Integer> e : type.getValue().entrySet()) {
                Integer v = got.get(e.getKey());
                // Kept fields missing from the linked R are skipped and not counted.
                if (v == null) continue;
                checked++;
                if (!v.equals(e.getValue())) {
                    wrong.add(type.getKey() + "." + e.getKey() + String.format(" 0x%08x != 0x%08x", v, e.getValue()));
                }
            }
        }
        // Deleted before the mismatch check, so the file is removed even when the check fails.
        Files.delete(appR);
        if (!wrong.isEmpty()) {
            throw new IllegalStateException("linked ids differ from R.java: " + wrong);
        }
        System.out.println("AndroidRes: " + checked + " ids of R.java pinned");
    }
}
