// Stand-in for FML's ModList (net.neoforged.fml): the loaded mods and the scan of their classes' annotations.
package net.neoforged.fml;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Host: built by {@code ModLoader} from the classpath's {@code META-INF/neoforge.mods.toml} files. The scan reads
 * the class files of the mods' classpath entries (directories or jars) and loads only the classes whose
 * class-level annotations include the asked type, so classes of the other side are never touched.
 */
public final class ModList {
    private static ModList current = new ModList(Set.of(), List.of(), ModList.class.getClassLoader());

    private final Set<String> modIds;
    private final List<Path> roots;
    private final ClassLoader loader;

    ModList(Set<String> modIds, List<Path> roots, ClassLoader loader) {
        this.modIds = Set.copyOf(modIds);
        this.roots = List.copyOf(roots);
        this.loader = loader;
    }

    public static ModList get() {
        return current;
    }

    static void set(ModList list) {
        current = list;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    /** The mods' classes carrying {@code type}, loaded (not initialised). */
    public List<Class<?>> annotatedClasses(Class<? extends Annotation> type) {
        List<Class<?>> out = new ArrayList<>();
        for (Annotated a : scan(type)) out.add(load(a.className(), false));
        return out;
    }

    Class<?> load(String className, boolean initialize) {
        try {
            return Class.forName(className, initialize, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A class carrying the annotation, with the annotation's elements (enum constants as their names, arrays as lists). */
    record Annotated(String className, Map<String, Object> values) {
    }

    List<Annotated> scan(Class<? extends Annotation> type) {
        String descriptor = "L" + type.getName().replace('.', '/') + ";";
        byte[] needle = descriptor.getBytes(StandardCharsets.UTF_8);
        List<Annotated> out = new ArrayList<>();
        for (Path root : roots) {
            forEachClass(root, (name, bytes) -> {
                if (!contains(bytes, needle)) return;
                Map<String, Object> values = classAnnotations(bytes).get(descriptor);
                if (values != null) out.add(new Annotated(name, values));
            });
        }
        return out;
    }

    private interface ClassVisitor {
        void visit(String className, byte[] bytes);
    }

    private static void forEachClass(Path root, ClassVisitor visitor) {
        try {
            if (Files.isDirectory(root)) {
                List<Path> files;
                try (Stream<Path> walk = Files.walk(root)) {
                    files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
                }
                for (Path file : files) {
                    String rel = root.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                    if (!rel.contains("-")) visitor.visit(className(rel), Files.readAllBytes(file));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry e = entries.nextElement();
                        if (!e.getName().endsWith(".class") || e.getName().contains("-")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            visitor.visit(className(e.getName()), in.readAllBytes());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    /** Class-level RuntimeVisibleAnnotations of a class file: descriptor -> element values. */
    private static Map<String, Map<String, Object>> classAnnotations(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            in.readInt();
            in.readUnsignedShort();
            in.readUnsignedShort();
            int count = in.readUnsignedShort();
            String[] utf8 = new String[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1 -> utf8[i] = in.readUTF();
                    case 3, 4 -> in.skipBytes(4);
                    case 5, 6 -> {
                        in.skipBytes(8);
                        i++;
                    }
                    case 7, 8, 16, 19, 20 -> in.skipBytes(2);
                    case 9, 10, 11, 12, 17, 18 -> in.skipBytes(4);
                    case 15 -> in.skipBytes(3);
                    default -> throw new IOException("bad constant pool tag " + tag);
                }
            }
            in.skipBytes(6);
            in.skipBytes(2 * in.readUnsignedShort());
            // Fields and methods are skipped along with their annotations, unlike NeoForge's scan
            // data, which also records annotations placed on fields and methods.
            for (int members = 0; members < 2; members++) {
                int n = in.readUnsignedShort();
                for (int m = 0; m < n; m++) {
                    in.skipBytes(6);
                    skipAttributes(in);
                }
            }
            Map<String, Map<String, Object>> out = new LinkedHashMap<>();
            int attributes = in.readUnsignedShort();
            for (int a = 0; a < attributes; a++) {
                String name = utf8[in.readUnsignedShort()];
                int length = in.readInt();
                if (!"RuntimeVisibleAnnotations".equals(name)) {
                    in.skipBytes(length);
                    continue;
                }
                int n = in.readUnsignedShort();
                for (int k = 0; k < n; k++) {
                    String type = utf8[in.readUnsignedShort()];
                    out.put(type, annotationValues(in, utf8));
                }
            }
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void skipAttributes(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            in.skipBytes(2);
            in.skipBytes(in.readInt());
        }
    }

    private static Map<String, Object> annotationValues(DataInputStream in, String[] utf8) throws IOException {
        Map<String, Object> values = new LinkedHashMap<>();
        int pairs = in.readUnsignedShort();
        for (int p = 0; p < pairs; p++) {
            String name = utf8[in.readUnsignedShort()];
            values.put(name, elementValue(in, utf8));
        }
        return values;
    }

    private static Object elementValue(DataInputStream in, String[] utf8) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case 's':
            case 'c':
                // Class elements come back as descriptor strings here, whereas NeoForge's scan
                // data holds them as ASM Type objects.
                return utf8[in.readUnsignedShort()];
            case 'e':
                in.skipBytes(2);
                return utf8[in.readUnsignedShort()];
            case '@':
                in.skipBytes(2);
                return annotationValues(in, utf8);
            case '[':
                List<Object> list = new ArrayList<>();
                int n = in.readUnsignedShort();
                for (int i = 0; i < n; i++) list.add(elementValue(in, utf8));
                return list;
            // Numbers, booleans and chars come back as null here, whereas NeoForge's annotation
            // scan keeps such constant values.
            default:
                in.skipBytes(2);
                return null;
        }
    }
}
