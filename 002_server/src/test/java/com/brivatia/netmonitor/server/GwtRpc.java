/*
 * Lets tests talk to GWT-RPC servlets without a browser. request turns a Java call into a
 * pipe-separated body, and response parses the servlet's //OK array back into objects. Writer
 * collects strings into a numbered table and values into tokens, and body joins them. Parser turns
 * the answer text into nested lists, and Reader walks those tokens backwards. Both directions take
 * field lists and signatures from GWT's default policy, so Writer and Reader visit fields in the
 * same order.
 */
package com.brivatia.netmonitor.server;

import com.google.gwt.user.server.Base64Utils;
import com.google.gwt.user.server.rpc.jakarta.RPC;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The GWT-RPC wire format (version 7) as the project's GWT client speaks it: writes a call,
 * reads the answer into objects.
 */
public final class GwtRpc {
	private static final SerializationPolicy POLICY = RPC.getDefaultSerializationPolicy();

	private GwtRpc() {
	}

	/** The request body of iface.method(args), the method found by name and argument count. */
	public static String request(String moduleBase, Class<?> iface, String name, Object... args) {
		Method method = method(iface, name, args.length);
		Writer w = new Writer();
		w.tok(w.str(moduleBase));
		w.tok(w.str("0"));
		w.tok(w.str(iface.getName()));
		w.tok(w.str(name));
		// After the interface and method names come the argument count, one type name per declared
		// parameter, and then the values encoded by those declared types.
		w.tok(args.length);
		for (Class<?> type : method.getParameterTypes()) {
			w.tok(w.str(typeName(type)));
		}
		for (int i = 0; i < args.length; i++) {
			w.value(method.getParameterTypes()[i], args[i]);
		}
		return w.body();
	}

	/**
	 * One value (a String, or an object by its runtime type) after the module base URL and policy
	 * name, as a GET parameter carries it to ServerSerializationStreamReader.prepareToRead.
	 */
	public static String payload(String moduleBase, Object value) {
		Writer w = new Writer();
		w.tok(w.str(moduleBase));
		w.tok(w.str("0"));
		// Only a String is sent as a bare table index; anything else goes through object, which
		// first writes its runtime type signature.
		w.value(value instanceof String ? String.class : Object.class, value);
		return w.body();
	}

	/**
	 * Takes the first public method, inherited ones included, with this name and parameter count;
	 * if there is none, it throws IllegalArgumentException naming iface.name/count.
	 */
	public static Method method(Class<?> iface, String name, int count) {
		for (Method m : iface.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == count) {
				return m;
			}
		}
		throw new IllegalArgumentException(iface.getName() + "." + name + "/" + count);
	}

	/**
	 * Primitives get GWT's short serialized name, interfaces their plain class name, and concrete
	 * classes their name, a slash and the policy's signature.
	 */
	private static String typeName(Class<?> type) {
		if (type.isPrimitive()) {
			return SerializabilityUtil.getSerializedTypeName(type);
		}
		if (type.isInterface()) {
			return type.getName();
		}
		return signature(type);
	}

	private static String signature(Class<?> type) {
		return type.getName() + "/" + SerializabilityUtil.getSerializationSignature(type, POLICY);
	}

	private static final class Writer {
		/**
		 * strings holds the table in first-use order; index maps each string to its 1-based
		 * position, leaving 0 free to mean null.
		 */
		final List<String> strings = new ArrayList<>();
		final Map<String, Integer> index = new HashMap<>();
		final StringBuilder tokens = new StringBuilder();

		int str(String s) {
			if (s == null) {
				return 0;
			}
			// A repeated string reuses its number: str("a") gives 1, str("b") gives 2, and
			// str("a") again gives 1.
			return index.computeIfAbsent(s, k -> {
				strings.add(k);
				return strings.size();
			});
		}

		void tok(Object token) {
			tokens.append(token).append('|');
		}

		/** Version 7, flags 0, the string table, then the tokens. */
		String body() {
			StringBuilder body = new StringBuilder("7|0|" + strings.size() + "|");
			for (String s : strings) {
				// Backslashes are doubled before pipes become \!, so the backslash of an escaped
				// pipe is not doubled a second time.
				body.append(s.replace("\\", "\\\\").replace("|", "\\!")).append('|');
			}
			return body.append(tokens).toString();
		}

		/**
		 * Encodes by declared type: boolean as 1 or 0, long as GWT base64, char as its code
		 * number, other primitives as they print, String as a table index, and any reference type
		 * through object.
		 */
		void value(Class<?> type, Object v) {
			if (type == boolean.class) {
				tok((Boolean) v ? 1 : 0);
			} else if (type == long.class) {
				tok(Base64Utils.toBase64((Long) v));
			} else if (type == char.class) {
				tok((int) (Character) v);
			} else if (type.isPrimitive()) {
				tok(v);
			} else if (type == String.class) {
				tok(str((String) v));
			} else {
				object(v);
			}
		}

		void object(Object v) {
			if (v == null) {
				tok(0);
				return;
			}
			Class<?> c = v.getClass();
			// A non-null object starts with its runtime class signature, so a subclass is written
			// and read back as itself.
			tok(str(signature(c)));
			if (v instanceof Enum) {
				tok(((Enum<?>) v).ordinal());
			} else if (v instanceof Collection) {
				tok(((Collection<?>) v).size());
				((Collection<?>) v).forEach(this::object);
			} else if (v instanceof Map) {
				// A LinkedHashMap gets one extra 0 token before its size.
				if (v instanceof LinkedHashMap) {
					tok(0);
				}
				tok(((Map<?, ?>) v).size());
				((Map<?, ?>) v).forEach((k, val) -> {
					object(k);
					object(val);
				});
			} else if (v instanceof String) {
				tok(str((String) v));
			} else if (v instanceof Boolean) {
				tok((Boolean) v ? 1 : 0);
			} else if (v instanceof Long) {
				tok(Base64Utils.toBase64((Long) v));
			} else if (v instanceof Number) {
				tok(v);
			} else if (v instanceof java.sql.Timestamp) {
				tok(Base64Utils.toBase64(((Date) v).getTime()));
				tok(((java.sql.Timestamp) v).getNanos());
			} else if (v instanceof Date) {
				tok(Base64Utils.toBase64(((Date) v).getTime()));
			} else if (c.isArray()) {
				int n = Array.getLength(v);
				tok(n);
				for (int i = 0; i < n; i++) {
					// Elements are encoded by the component type, so an int[] gives bare numbers
					// while an Object[] gives typed objects.
					value(c.getComponentType(), Array.get(v, i));
				}
			} else {
				try {
					// Fields run from the class itself up through its superclasses, stopping at
					// Object or at the first class whose fields the policy does not serialize.
					for (Class<?> k = c; k != Object.class && POLICY.shouldSerializeFields(k);
							k = k.getSuperclass()) {
						for (Field f : SerializabilityUtil.applyFieldSerializationPolicy(k, POLICY)) {
							f.setAccessible(true);
							value(f.getType(), f.get(v));
						}
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The value of an answer //OK[...]; an //EX answer throws with its text. */
	public static Object response(String text, Class<?> type) {
		// Anything that does not begin with //OK, such as an //EX answer, fails with the full
		// answer text.
		if (!text.startsWith("//OK")) {
			throw new IllegalStateException("RPC failed: " + text);
		}
		// The answer array ends with the string table followed by the flags and version, and
		// everything before the table is the token list.
		List<Object> all = new Parser(text.substring(4)).array();
		@SuppressWarnings("unchecked")
		List<Object> table = (List<Object>) all.get(all.size() - 3);
		return new Reader(all.subList(0, all.size() - 3), table).value(type);
	}

	/**
	 * Parses the answer's array literal: nested arrays become lists, quoted strings become Java
	 * strings, and any other token becomes a Double.
	 */
	private static final class Parser {
		final String s;
		int i;

		Parser(String s) {
			this.s = s;
		}

		List<Object> array() {
			List<Object> list = new ArrayList<>();
			// The caller leaves i on the opening bracket, which is skipped here; the closing
			// bracket is skipped at the end.
			i++; // [
			while (s.charAt(i) != ']') {
				char c = s.charAt(i);
				if (c == ',') {
					i++;
				} else if (c == '[') {
					list.add(array());
				} else if (c == '"' || c == '\'') {
					list.add(string(c));
				} else {
					int start = i;
					while (",]".indexOf(s.charAt(i)) < 0) {
						i++;
					}
					// A bare token runs to the next comma or bracket and is parsed as a double, so
					// an integer 3 arrives as 3.0.
					list.add(Double.valueOf(s.substring(start, i)));
				}
			}
			i++;
			return list;
		}

		String string(char quote) {
			StringBuilder b = new StringBuilder();
			i++;
			while (s.charAt(i) != quote) {
				char c = s.charAt(i++);
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
						case 'u' -> {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						}
						case 'x' -> {
							c = (char) Integer.parseInt(s.substring(i, i + 2), 16);
							i += 2;
						}
						case '0' -> c = 0;
						case 'n' -> c = '\n';
						case 'r' -> c = '\r';
						case 't' -> c = '\t';
						default -> {
						}
					}
				}
				b.append(c);
			}
			i++;
			return b.toString();
		}
	}

	/**
	 * Rebuilds values from the token list, which GWT writes in reverse, so next starts at the last
	 * token and counts down.
	 */
	private static final class Reader {
		final List<Object> tokens;
		final List<Object> table;
		/**
		 * Every object that is read is added here in order, so a negative index can refer back to
		 * it.
		 */
		final List<Object> seen = new ArrayList<>();
		int next;

		Reader(List<Object> tokens, List<Object> table) {
			this.tokens = tokens;
			this.table = table;
			this.next = tokens.size() - 1;
		}

		Object token() {
			return tokens.get(next--);
		}

		int readInt() {
			return ((Double) token()).intValue();
		}

		String readString() {
			int idx = readInt();
			return idx == 0 ? null : (String) table.get(idx - 1);
		}

		long readLong() {
			return Base64Utils.longFromBase64((String) token());
		}

		Object value(Class<?> type) {
			if (type == void.class) {
				return null;
			} else if (type == boolean.class) {
				return readInt() != 0;
			} else if (type == long.class) {
				return readLong();
			} else if (type == double.class || type == float.class) {
				return token();
			} else if (type == char.class) {
				return (char) readInt();
			} else if (type.isPrimitive()) {
				return readInt();
			} else if (type == String.class) {
				return readString();
			}
			return object();
		}

		<T> T seen(T o) {
			seen.add(o);
			return o;
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		Object object() {
			int idx = readInt();
			if (idx < 0) {
				// A negative index is a back-reference: -1 gives seen[0], and -2 gives seen[1].
				return seen.get(-(idx + 1));
			}
			if (idx == 0) {
				return null;
			}
			String sig = (String) table.get(idx - 1);
			// Only the class name before the first slash is used; the rest of the signature is
			// ignored.
			String name = sig.contains("/") ? sig.substring(0, sig.indexOf('/')) : sig;
			try {
				switch (name) {
					case "java.lang.String":
						return seen(readString());
					case "java.lang.Integer", "java.lang.Short", "java.lang.Byte":
						return seen(readInt());
					case "java.lang.Long":
						return seen(readLong());
					case "java.lang.Double", "java.lang.Float":
						return seen(token());
					case "java.lang.Boolean":
						return seen(readInt() != 0);
					case "java.util.Date":
						return seen(new Date(readLong()));
					case "java.sql.Timestamp": {
						java.sql.Timestamp t = new java.sql.Timestamp(readLong());
						t.setNanos(readInt());
						return seen(t);
					}
					case "java.util.HashMap", "java.util.LinkedHashMap", "java.util.TreeMap": {
						// Each map is rebuilt as a LinkedHashMap and registered before its entries
						// are read, so an entry that refers back to the map finds it.
						Map map = seen(new LinkedHashMap<>());
						if (!name.equals("java.util.HashMap")) {
							// For LinkedHashMap and TreeMap, one token before the size is skipped
							// unread.
							token();
						}
						for (int n = readInt(); n > 0; n--) {
							map.put(object(), object());
						}
						return map;
					}
					default:
				}
				Class<?> c = Class.forName(name.startsWith("[") ? name.replace('/', '.') : name);
				if (c.isEnum()) {
					return seen(c.getEnumConstants()[readInt()]);
				}
				if (Collection.class.isAssignableFrom(c)) {
					Collection col = seen((Collection) c.getDeclaredConstructor().newInstance());
					for (int n = readInt(); n > 0; n--) {
						col.add(object());
					}
					return col;
				}
				if (c.isArray()) {
					Object array = seen(Array.newInstance(c.getComponentType(), readInt()));
					for (int i = 0; i < Array.getLength(array); i++) {
						Array.set(array, i, value(c.getComponentType()));
					}
					return array;
				}
				// Other classes need a no-argument constructor, which may be private. The new
				// object is registered before its fields are filled in Writer's subclass-first
				// order.
				Constructor<?> ctor = c.getDeclaredConstructor();
				ctor.setAccessible(true);
				Object o = seen(ctor.newInstance());
				for (Class<?> k = c; k != Object.class && POLICY.shouldDeserializeFields(k);
						k = k.getSuperclass()) {
					for (Field f : SerializabilityUtil.applyFieldSerializationPolicy(k, POLICY)) {
						f.setAccessible(true);
						f.set(o, value(f.getType()));
					}
				}
				return o;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(sig, e);
			}
		}
	}
}
