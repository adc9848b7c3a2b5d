/*
 * Converts resource definitions to and from Gson JSON trees and computes the change set between
 * two definitions. parseDefinition reads a JSON object into a ResourceDefinition, handing each
 * property entry to parsePropertyDefinition. packDefinition and packPropertyDefinition write the
 * same key layout back, so both directions stay mirrored through the shared key constants and the
 * shared df date format. delta compares two definitions group by group and records set and rmv
 * operations in a DeltaResourceDefinition.
 */
package prinonia.dc.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import prinonia.dc.resource.DataType;
import prinonia.dc.resource.DeltaResourceDefinition;
import prinonia.dc.resource.DeltaResourceDefinition.Operation;
import prinonia.dc.resource.Direction;
import prinonia.dc.resource.PropertyDefinition;
import prinonia.dc.resource.ResourceDefinition;

public class DefinitionHelper {
  /**
   * JSON key names used by both the parse and the pack methods; renaming one changes what is
   * written and what is read at once.
   */
  public static final String LAST_MODIFIED = "lastModified";
  public static final String RID = "rid";
	public static final String VALUE = "value";
	public static final String ITEM = "item";
	public static final String VERSION = "version";
	public static final String PROTOCOL = "protocol";
	public static final String ORG = "org";
	public static final String TYPE = "type";
	public static final String FLOW = "flow";
	public static final String RELATIONSHIP = "relationship";
	public static final String DESCRIPTION = "description";
	public static final String PROPERTIES = "properties";
	public static final String OP = "op";
	public static final String TAGS = "tags";
	public static final String NAME = "name";
	
	/**
	 * Medium date and time style in the JVM's default locale and time zone, so lastModified text
	 * written under one setup may not parse under another, and parseDefinition then falls back to
	 * the current time.
	 */
	public final static DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	
  /**
   * Both arguments and their tags, properties, description and relationship collections must be
   * non-null, since each is copied into a HashSet. The order of the operations follows HashSet
   * iteration and is not defined.
   */
  public static DeltaResourceDefinition delta(ResourceDefinition from, ResourceDefinition to) {
    DeltaResourceDefinition delta = new DeltaResourceDefinition();
    
    if (!Objects.equals(from.name, to.name))
      delta.name = Operation.set(to.name);
    
    // tags
    Set<String> allTags = new HashSet<String>(from.tags);
    allTags.addAll(to.tags);
    // Walks the union of both tag sets: a tag only in to becomes set, one only in from becomes
    // rmv, one in both yields nothing. For from {a,b} and to {b,c} this gives set(c) and rmv(a).
    for (String tag: allTags) {
      if (!from.tags.contains(tag))
        delta.tags.add(Operation.set(tag));
      else if (!to.tags.contains(tag))
        delta.tags.add(Operation.rmv(tag));
    }
  
    // properties
    Set<String> propKeys = new HashSet<String>(from.properties.keySet());
    propKeys.addAll(to.properties.keySet());
    // A key present in to is set with its new value when the two values differ by Objects.equals;
    // a key missing from to is removed through an entry carrying only the key, its value left
    // unset. Description and relationship below follow the same pattern.
    for (String propKey: propKeys) {
      if (to.properties.containsKey(propKey)) {
        if (!Objects.equals(to.properties.get(propKey), from.properties.get(propKey))) {
          DeltaResourceDefinition.Entry<String, PropertyDefinition> entry = new DeltaResourceDefinition.Entry<String, PropertyDefinition>();
          entry.item = propKey;
          entry.value = to.properties.get(propKey);
          delta.properties.add(Operation.set(entry));
        }
      } else {
        DeltaResourceDefinition.Entry<String, PropertyDefinition> entry = new DeltaResourceDefinition.Entry<String, PropertyDefinition>();
        entry.item = propKey;
        delta.properties.add(Operation.rmv(entry));
      }
    }
  
    // description
    Set<String> descKeys = new HashSet<String>(from.description.keySet());
    descKeys.addAll(to.description.keySet());
    for (String descKey: descKeys) {
      if (to.description.containsKey(descKey)) {
        if (!Objects.equals(from.description.get(descKey), to.description.get(descKey))) {
          DeltaResourceDefinition.Entry<String, String> entry = new DeltaResourceDefinition.Entry<String, String>();
          entry.item = descKey;
          entry.value = to.description.get(descKey);
          delta.description.add(Operation.set(entry));
        }
      } else {
        DeltaResourceDefinition.Entry<String, String> entry = new DeltaResourceDefinition.Entry<String, String>();
        entry.item = descKey;
        delta.description.add(Operation.rmv(entry));
      }
    }
  
    // relationship
    Set<String> relKeys = new HashSet<String>(from.relationship.keySet());
    relKeys.addAll(to.relationship.keySet());
    for (String relKey: relKeys) {
      if (to.relationship.containsKey(relKey)) {
        if (!Objects.equals(from.relationship.get(relKey), to.relationship.get(relKey))) {
          DeltaResourceDefinition.Entry<String, String> entry = new DeltaResourceDefinition.Entry<String, String>();
          entry.item = relKey;
          entry.value = to.relationship.get(relKey);
          delta.relationship.add(Operation.set(entry));
        }
      } else {
        DeltaResourceDefinition.Entry<String, String> entry = new DeltaResourceDefinition.Entry<String, String>();
        entry.item = relKey;
        delta.relationship.add(Operation.rmv(entry));
      }
    }
    return delta;
  }

  /**
   * A null def yields an empty delta; otherwise def is compared with a freshly constructed
   * ResourceDefinition, so whatever def holds beyond that default state comes out as set
   * operations.
   */
  public static DeltaResourceDefinition delta(ResourceDefinition def) {
    if (def == null)
      return new DeltaResourceDefinition();
    return delta(new ResourceDefinition (), def);
  }
  
	public static ResourceDefinition parseDefinition(Reader json) {
    // Malformed JSON makes Gson throw its parse exception before any definition is built.
    JsonElement jdef = new JsonParser().parse(json);
    return parseDefinition(jdef);
  }
  
	public static ResourceDefinition parseDefinition(JsonElement jdef) {
    // Any element other than a JSON object makes getAsJsonObject throw IllegalStateException.
    if (jdef == null || jdef.isJsonNull())
      return null;
    JsonObject jo = jdef.getAsJsonObject();
    ResourceDefinition def = new ResourceDefinition();
    JsonElement jname = jo.get(NAME);
    // A missing or JSON-null name leaves the name null, matching the JSON null that packDefinition
    // writes for a null name.
    if (jname != null && !jname.isJsonNull()) {
      def.name = jname.getAsString();
    } else {
      def.name = null;
    }
    
    JsonElement jtags = jo.get(TAGS);
    // Tags, properties, description and relationship are each optional, but when a key is present
    // its value must be an array or object as used here, and each leaf must read as a string, or
    // Gson throws.
    if (jtags != null) {
      for (JsonElement elem: jtags.getAsJsonArray()) {
        def.tags.add(elem.getAsString());
      }
    }
    
    JsonElement jprops = jo.get(PROPERTIES);
    if (jprops != null) {
      for (Map.Entry<String, JsonElement> elem: jprops.getAsJsonObject().entrySet()) {
        JsonObject jpdef = elem.getValue().getAsJsonObject();
        PropertyDefinition pdef = parsePropertyDefinition(jpdef);
        def.properties.put(elem.getKey(), pdef);
      }
    }
    
    JsonElement jdesc = jo.get(DESCRIPTION);
    if (jdesc != null) {
      for (Map.Entry<String, JsonElement> elem: jdesc.getAsJsonObject().entrySet()) {
        String desc = elem.getValue().getAsString();
        def.description.put(elem.getKey(), desc);
      }
    }
    
    JsonElement jrel = jo.get(RELATIONSHIP);
    if (jrel != null) {
      for (Map.Entry<String, JsonElement> elem: jrel.getAsJsonObject().entrySet()) {
        String parent = elem.getValue().getAsString();
        def.relationship.put(elem.getKey(), parent);
      }
    }
    
    // lastModified is read in the df form that packDefinition writes.
    JsonElement jlm = jo.get(LAST_MODIFIED);
    // An absent or non-primitive lastModified leaves whatever the new ResourceDefinition holds; an
    // unparsable string is replaced by the current time instead of failing the whole parse.
    if (jlm != null && jlm.isJsonPrimitive()) {
			try {
				def.lastModified = df.parse(jlm.getAsString());
			} catch (ParseException e) {
				def.lastModified = new Date();
			}
		}

    return def;
  }

	/**
	 * Requires name, flow, description and type keys, and type needs name, org, protocol and
	 * version; a missing key makes get return null and the chained call throw
	 * NullPointerException.
	 */
	private static PropertyDefinition parsePropertyDefinition(JsonObject jpdef) {
    PropertyDefinition pdef = new PropertyDefinition();
    pdef.name = jpdef.get(NAME).getAsString();
    String flow = jpdef.get(FLOW).getAsString();
    // Only USER_2_RESOURCE, in any letter case, maps to USER_2_RES; every other flow text,
    // RESOURCE_2_USER included, maps to RES_2_USER.
    if ("USER_2_RESOURCE".equalsIgnoreCase(flow))
      pdef.direction = Direction.USER_2_RES;
    else
      pdef.direction = Direction.RES_2_USER;

    for (Map.Entry<String, JsonElement> elem: jpdef.get(DESCRIPTION).getAsJsonObject().entrySet()) {
      String desc = elem.getValue().getAsString();
      pdef.description.put(elem.getKey(), desc);
    }
    
    JsonObject jtype = jpdef.get(TYPE).getAsJsonObject();
    DataType type = new DataType();
    type.name = jtype.get(NAME).getAsString();
    type.org = jtype.get(ORG).getAsString();
    type.protocol = jtype.get(PROTOCOL).getAsString();
    type.version = jtype.get(VERSION).getAsString();
    pdef.type = type;
    return pdef;
  }

  /**
   * Writes every collection even when empty, so parseDefinition finds each key. Gson's addProperty
   * stores a null name as JSON null, and lastModified must be non-null for df.format.
   */
  public static JsonObject packDefinition(ResourceDefinition def) {
    JsonObject jdef = new JsonObject();
    jdef.addProperty(NAME, def.name);
    
    JsonArray jtags = new JsonArray();
    for (String tag: def.tags)
      jtags.add(new JsonPrimitive(tag));
    jdef.add(TAGS, jtags);
    
    JsonObject jdesc = new JsonObject();
    for (String key: def.description.keySet())
      jdesc.addProperty(key, def.description.get(key));
    jdef.add(DESCRIPTION, jdesc);

    JsonObject jrel = new JsonObject();
    for (String child: def.relationship.keySet())
      jrel.addProperty(child, def.relationship.get(child));
    jdef.add(RELATIONSHIP, jrel);
    
    JsonObject jprop = new JsonObject();
    for (String pid: def.properties.keySet()) {
      PropertyDefinition pdef = def.properties.get(pid);
      JsonObject jpdef = packPropertyDefinition(pdef);
      jprop.add(pid, jpdef);
    }
    jdef.add(PROPERTIES, jprop);
    
    // Written in the df form that parseDefinition reads, to the second.
    jdef.addProperty(LAST_MODIFIED, df.format(def.lastModified));
    return jdef;
  }

	
  /**
   * pdef.type must be non-null; its four fields go under the keys parsePropertyDefinition
   * requires.
   */
  private static JsonObject packPropertyDefinition(PropertyDefinition pdef) {
    JsonObject jpdef = new JsonObject();
    jpdef.addProperty(NAME, pdef.name);
    
    // Any direction other than USER_2_RES is written as RESOURCE_2_USER, which
    // parsePropertyDefinition reads back as RES_2_USER.
    jpdef.addProperty(FLOW, pdef.direction == Direction.USER_2_RES ? "USER_2_RESOURCE" : "RESOURCE_2_USER");

    JsonObject jdesc = new JsonObject();
    for (String key: pdef.description.keySet())
      jdesc.addProperty(key, pdef.description.get(key));
    jpdef.add(DESCRIPTION, jdesc);
    
    JsonObject jtype = new JsonObject();
    jtype.addProperty(NAME, pdef.type.name);
    jtype.addProperty(ORG, pdef.type.org);
    jtype.addProperty(PROTOCOL, pdef.type.protocol);
    jtype.addProperty(VERSION, pdef.type.version);
    jpdef.add(TYPE, jtype);
    
    return jpdef;
  }
}
