/*
 * Reads the hex ids R.java assigns per resource type, collects the resource names the resource
 * directories define, and writes public.xml pinning each name to its R.java id, plus ids.xml
 * declaring the R.java ids nothing else declares. The R.java scan and the directory walk fill the
 * static maps, which main then reads. Sorted maps keep output order fixed and fold names repeated
 * across qualifier folders.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step: writes public.xml (and an item for every id) so that aapt gives each resource
 * that src/main/res defines exactly the id the committed R.java names.
 * Usage: java tools/PinIds.java R.java resDir outDir
 */
public class PinIds {
	/**
	 * Resource type, taken from the nested class name, to field name to hex id string.
	 */
	static Map<String, Map<String, String>> r = new TreeMap<>();
	static Map<String, TreeSet<String>> defined = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		String type = null;
		// Group 1 is a nested class header and sets the type for the fields after it; groups 2 and
		// 3 match only int fields with lowercase hex literals.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+) = (0x[0-9a-f]+);").matcher(Files.readString(new File(args[0]).toPath()));
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				r.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(2), m.group(3));
			}
		}
		TreeSet<String> idItems = new TreeSet<>();
		for (File dir : new File(args[1]).listFiles()) {
			// Qualifiers are dropped, so drawable-hdpi counts as drawable.
			String dirType = dir.getName().split("-")[0];
			for (File f : dir.listFiles()) {
				if (!dirType.equals("values")) {
					// Cut at the first dot, so icon.9.png becomes icon.
					define(dirType, f.getName().replaceAll("\\..*", ""));
					continue;
				}
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						value((Element) n, idItems);
					}
				}
			}
		}
		StringBuilder pub = new StringBuilder("<resources>\n");
		StringBuilder ids = new StringBuilder("<resources>\n");
		// Every R.java id is treated as defined, so each gets a public entry.
		defined.computeIfAbsent("id", k -> new TreeSet<>()).addAll(r.get("id").keySet());
		for (String name : r.get("id").keySet()) {
			// Names declared by an id item or an attr enum are skipped, so they are not declared
			// twice.
			if (!idItems.contains(name)) {
				ids.append("<item type=\"id\" name=\"").append(name).append("\"/>\n");
			}
		}
		for (Map.Entry<String, TreeSet<String>> e : defined.entrySet()) {
			for (String name : e.getValue()) {
				// R.java fields use underscores where names use dots, so style Theme.App is looked
				// up as Theme_App.
				String id = r.getOrDefault(e.getKey(), Map.of()).get(name.replace('.', '_'));
				if (id == null) {
					System.err.println("PinIds: " + e.getKey() + "/" + name + " is not in R.java, left unpinned");
				} else {
					pub.append("<public type=\"").append(e.getKey()).append("\" name=\"").append(name)
							.append("\" id=\"").append(id).append("\"/>\n");
				}
			}
		}
		File out = new File(args[2], "values");
		out.mkdirs();
		Files.writeString(new File(out, "public.xml").toPath(), pub + "</resources>\n", StandardCharsets.UTF_8);
		Files.writeString(new File(out, "ids.xml").toPath(), ids + "</resources>\n", StandardCharsets.UTF_8);
	}

	static void value(Element e, TreeSet<String> idItems) {
		String tag = e.getTagName();
		String name = e.getAttribute("name");
		// Only the child attrs are recorded, never the styleable itself.
		if (tag.equals("declare-styleable")) {
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					value((Element) n, idItems);
				}
			}
			return;
		}
		if (tag.equals("item")) {
			tag = e.getAttribute("type");
			if (tag.equals("id")) {
				idItems.add(name);
			}
		} else if (tag.endsWith("-array")) {
			tag = "array";
		} else if (tag.equals("attr")) {
			// Enum names count as declared ids, so main writes no id item for them.
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && ((Element) n).getTagName().equals("enum")) {
					idItems.add(((Element) n).getAttribute("name"));
				}
			}
		}
		define(tag, name);
	}

	static void define(String type, String name) {
		defined.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
	}
}
