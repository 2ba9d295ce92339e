package net;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xbill.DNS.Name;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.TextParseException;

/**
 * A service instance: a name, priority, weight and port, an optional host,
 * a list of addresses and a map of options.
 */
public class ServiceInstance implements Serializable {

  private static final long serialVersionUID = 201210181454L;
  private static final String[] strings;

  // Decodes the obfuscated string table used by toString().
  static {
    String[] decoded = new String[7];
    int i = 0;
    char j = '\u0002';
    int n = -1;
    while (true) {
      int start = n + 1;
      n = start + j;
      char[] c = "".substring(start, n).toCharArray();
      for (int l = c.length, k = 0; l > k; k++)
        switch (k % 7) {
          case 0:
            c[k] = (char) (c[k] ^ 2);
            break;
          case 1:
            c[k] = (char) (c[k] ^ 39);
            break;
          case 2:
            c[k] = (char) (c[k] ^ 73);
            break;
          case 3:
            c[k] = (char) (c[k] ^ 84);
            break;
          case 4:
            c[k] = (char) (c[k] ^ 126);
            break;
          case 5:
            c[k] = (char) (c[k] ^ 32);
            break;
          case 6:
            c[k] = (char) (c[k] ^ 0);
        }
      decoded[i++] = new String(c).intern();
      if (n >= 45) {
        break;
      }
      j = "".charAt(n);
    }
    j = '\t';
    n = -1;
    while (true) {
      int start = n + 1;
      n = start + j;
      char[] c = "".substring(start, n).toCharArray();
      for (int l = c.length, k = 0; l > k; k++)
        switch (k % 7) {
          case 0:
            c[k] = (char) (c[k] ^ 98);
            break;
          case 1:
            c[k] = (char) (c[k] ^ 71);
            break;
          case 2:
            c[k] = (char) (c[k] ^ 41);
            break;
          case 3:
            c[k] = (char) (c[k] ^ 52);
            break;
          case 4:
            c[k] = (char) (c[k] ^ 30);
            break;
          case 5:
            c[k] = (char) (c[k] ^ 64);
            break;
          case 6:
            c[k] = (char) (c[k] ^ 96);
        }
      decoded[i++] = new String(c).intern();
      if (n >= 12) {
        break;
      }
      j = "".charAt(n);
    }

    strings = decoded;
  }

  /**
   * name of this service instance
   */
  private final ClassNameParser name;

  private final Map options;
  private final List listeners = new ArrayList();

  /**
   * addresses of this service instance; an address is only added once.
   */
  private List addresses = new ArrayList();

  /**
   * host of this service instance, may be null
   */
  private Name host;

  /**
   * priority of this service instance
   */
  private int priority;

  /**
   * weight of this service instance
   */
  private int weight;

  /**
   * entries holds each option given at construction as key and value joined
   * into one string.
   */
  private String[] entries;

  /**
   * port of this service instance
   */
  private int port;

  @Override
  public String toString() {
    boolean b = FlowFlags.isShortCircuit();
    StringBuilder builder = new StringBuilder();
    String[] strings = ServiceInstance.strings;
    builder.append(strings[4]);
    builder.append(this.name);
    builder.append("");
    if (host != null) {
      builder.append(strings[2]);
      builder.append(host);
      builder.append(strings[0]);
      builder.append(Arrays.toString(getAddresses()));
    }
    if (port > 0) {
      builder.append(strings[5]);
      builder.append(getPort());
    }
    StringBuilder optionText = new StringBuilder();
    if (options != null && options.size() > 0) {
      for (Map.Entry entry : (Set<Map.Entry>) options.entrySet()) {
        if (optionText.length() == 0) {
          builder.append(strings[3]);
        }
        optionText.append(entry.getKey());
        Object value = entry.getValue();
        if (value != null) {
          optionText.append(strings[1]);
          optionText.append(value.toString());
          optionText.append("");
        }
        optionText.append(strings[6]);
        // flush long option lists in chunks, dropping the trailing separator
        if (optionText.length() > 100) {
          optionText.setLength(Math.max(0, optionText.length() - 2));
          builder.append(optionText);
          optionText.setLength(0);
        }
        if (b) {
          break;
        }
      }
      if (optionText.length() > 0) {
        optionText.setLength(Math.max(0, optionText.length() - 2));
        builder.append(optionText);
        optionText.setLength(0);
      }
    }
    return builder.append("").toString();
  }

  /**
   * Creates a service instance from a name, priority, weight and port, with an
   * optional host, optional addresses and optional options.
   */
  public ServiceInstance(ClassNameParser name, int priority, int weight,
                     int port, Name host, InetAddress addresses[], Map entries) {
    boolean b = FlowFlags.isShortCircuit();
    this.name = name;
    this.host = host;
    this.priority = priority;
    this.weight = weight;
    this.port = port;
    if (addresses != null) {
      this.addresses = new ArrayList(Arrays.asList(addresses));
    }
    this.options = new LinkedHashMap();
    if (entries != null) {
      this.options.putAll(entries);
      this.entries = new String[entries.size()];
      Map.Entry map[] =
              (Map.Entry[]) (entries.entrySet()
                      .toArray(new Map.Entry[entries.size()]));
      for (int i = 0; i < map.length; i++) {
        this.entries[i] = (map[i].getKey() + "" + map[i].getValue());
        if (b) {
          break;
        }
      }
    }
  }

  public void addListener(Name l) {
    if (!listeners.contains(l)) {
      listeners.add(l);
    }
  }

  /**
   * Turns a map, an array, a collection, an option group or a whitespace
   * separated "key=value" string into a map of options.
   */
  protected static Map toMap(Object o) {
    boolean b = FlowFlags.isNormalFlow();
    Map map = null;
    if (o == null) {
      ;
    } else if (o instanceof Map) {
      map = (Map) o;
    } else if (o.getClass().isArray()) {
      map = new LinkedHashMap();
      Object[] entries = (Object[]) o;
      if (entries != null && entries.length > 0) {
        map = new LinkedHashMap();
        for (int i = 0; i < entries.length; i++) {
          Map m = toMap(entries[i]);
          if (m != null && m.size() > 0) {
            map.putAll(m);
          }
          if (!b) {
            break;
          }
        }
      }
    } else if (o instanceof Collection) {
      map = toMap(((Collection) o).toArray());
    } else if (o instanceof TXTRecord) {
      map = toMap(((TXTRecord) o).getStrings().toArray());
    } else {
      map = new LinkedHashMap();
      String[] entries = parseArgs(o.toString());
      for (int i = 0, length = entries.length; i < length; i++) {
        String s = entries[i], v = "";
        if (s != null && s.length() > 0) {
          int index = s.indexOf('=');
          if (index >= 0) {
            String n = s.substring(0, index);
            index++;
            if (index <= s.length()) {
              v = s.substring(index);
              if (b) {
                s = n;
              }
            } else {
              s = n;
            }
          }
          map.put(s, v);
        }
        if (!b) {
          break;
        }
      }
    }
    return map;
  }

  /**
   * Creates a service instance like the map based constructor, with the options
   * given as "key=value" strings.
   */
  public ServiceInstance(ClassNameParser name, int priority, int weight,
                     int port, Name host, InetAddress addresses[],
                     String... entries) {
    this(name, priority, weight, port, host, addresses, toMap(entries));
  }

  public void removeOptions(TXTRecord... setValuePairs) {
    boolean b = FlowFlags.isNormalFlow();
    Map m = toMap(setValuePairs);
    if (m != null) {
      Iterator i = m.keySet().iterator();
      while (i.hasNext()) {
        Object s = i.next();
        options.remove(s);
        if (!b) {
          break;
        }
      }
    }
  }

  /**
   * Splits a string at whitespace; a backslash escapes the next character and
   * unescaped double quotes are dropped.
   */
  private static String[] parseArgs(String s) {
    boolean b = FlowFlags.isShortCircuit();
    List list = new ArrayList();
    StringBuilder buffer = new StringBuilder();
    char[] i = (s + "\n").toCharArray();
    boolean quoted = false;
    for (int j = 0; j < i.length; j++) {
      if (!Character.isWhitespace(i[j])) {
        switch (i[j]) {
          case '"':
          case '\\':
            if (i[j] == '\\') {
              quoted = true;
              if (!b) {
                continue;
              }
            }
            if (!quoted && !b) {
              continue;
            }
            buffer.append(i[j]);
            if (!b) {
              continue;
            }
          default:
            buffer.append(i[j]);
            if (quoted) {
              quoted = false;
              if (b) {
                list.add(buffer.toString());
                buffer.setLength(0);
              }
            }
        }
      } else {
        list.add(buffer.toString());
        buffer.setLength(0);
      }
      if (b) {
        break;
      }
    }
    return (String[]) list.toArray(new String[list.size()]);
  }

  /**
   * Add the specified InetAddress to this service instance. This method will not add
   * an InetAddress reference if an equal InetAddress is already present in the
   * addresses list.
   */
  public void addAddress(InetAddress addr) {
    if (!addresses.contains(addr)) {
      addresses.add(addr);
    }
  }

  public ClassNameParser getName() {
    return name;
  }

  /**
   * @param optionTuples options that are merged into the options of this
   *                     connection.
   */
  public void addOptions(TXTRecord... optionTuples) {
    Map m = toMap(optionTuples);
    if (m != null) {
      options.putAll(m);
    }

  }

  /**
   * getHost returns the host of this service instance, or null if none is set.
   */
  public Name getHost() {
    return host;
  }

  /**
   * Creates a service instance from the given SRV record.
   */
  public ServiceInstance(SRVRecord c)
          throws TextParseException {
    this(new ClassNameParser(c.getName()), c.getPriority(), c.getWeight(),
            c.getPort(), c.getTarget(), null, (Map) null);
  }

  public String[] getEntries() {
    return entries;
  }

  public InetAddress[] getAddresses() {
    InetAddress addr[] = null;
    if (addresses != null && addresses.size() != 0) {
      addr = (InetAddress[]) addresses
              .toArray(new InetAddress[addresses.size()]);
    }
    return addr;
  }

  public void removeListener(Name l) {
    listeners.remove(l);
  }

  public int getPort() {
    return port;
  }

  public int getPriority() {
    return priority;
  }

  public int getWeight() {
    return weight;
  }

  public void removeAddress(InetAddress addr) {
    addresses.remove(addr);
  }
}
