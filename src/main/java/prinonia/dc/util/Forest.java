/*
 * Keeps a set of keyed nodes, each holding an optional value and the key of its parent, with a
 * hidden root node (key null) standing for "no parent". Child keys are also indexed per node, so
 * the structure can be walked in both directions. Every node except the root lives in one HashMap;
 * setNodeValue and setRelation create nodes on demand, and setRelation walks up from the new
 * parent to refuse a link that would close a cycle. construct builds a forest from two plain maps
 * after noloop has checked the parent map. relation and values return read-only live maps built
 * from MapView, ConverterCollection and ConverterSet, which pass each stored node through an
 * Extractor as it is read.
 */
package prinonia.dc.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A directional Forest is multiple trees <br>
 * each node in which has a key and a value.<br>
 * Every node's parent is referenced by its key<br>
 * @param <K>  the key type
 * @param <V>  the value type
 */
public final class Forest<K, V> {

    /**
     * Relations are applied before values, so keys found only in val get parentless nodes through
     * setNodeValue. A rel entry such as k->null makes k a top-level node under root, while a null
     * key in rel still makes setRelation throw.
     */
    public static <K,V> Forest<K,V> construct(Map<K, K> rel, Map<K, V> val){
        // The whole map is checked before any node is made, so a looping map leaves no partial
        // forest behind.
        if(!noloop(rel))throw new IllegalArgumentException("loop exists");
        Forest<K,V> f = new Forest<K,V>();
        for(K k : rel.keySet())
            f.setRelation(k, rel.get(k));

        for (K k : val.keySet())
            f.setNodeValue(k, val.get(k));

        return f;
    }

    /**
     * using dye to test
     * */
    public static <K> boolean noloop(Map<K,K> rel){

        // Keys whose parent chain is already known to end without a cycle; later walks stop as
        // soon as they reach one.
        Set<K> fine = new HashSet<K>(rel.size());
        Set<K> checking = new HashSet<K>();

        // Each walk follows parent links until it reaches a known-good key or a key with no stored
        // parent. For {a->b, b->a}, the walk from a adds a, then b, then meets a again and returns
        // false. For {a->b, b->c}, it adds a, b and c and stops because rel.get(c) is null.
        for(K k : rel.keySet()){
            K current = k;
            while (!fine.contains(current)) {
                if (checking.contains(current))return false;
                checking.add(current);
                if((current=rel.get(current))==null)break;
            }
            // The chain ended without revisiting a key, so every key on it is known to be
            // loop-free.
            fine.addAll(checking);
            checking.clear();
        }
        return true;
    }

    /** node contains the key and the value*/
    private final static class Node<K, V> implements Cloneable, Serializable{

        private final static long serialVersionUID = 1L;

        /**
         * Equality and hashing use only this key, so parent, children and value never affect them.
         */
        final K key;
        K parent;
        transient final Set<K> children = new HashSet<K>();
        V value;

        public Node(K n){key=n;}

        /**
         * A null child is ignored; the result is true only if the key was newly added.
         */
        public boolean addChild(K chd){
            return chd != null ? children.add(chd) : false;
        }

        /**
         * The result is true only when chd was present and was removed.
         */
        public boolean removeChild(K chd){
            if(chd != null){
                boolean removed=false;
                if (children.contains(chd))removed=children.remove(chd);
                return removed;
            }
            return false;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(Object o){
            // A null or non-Node argument makes the cast or dereference throw, and the catch turns
            // that into false.
            try{return Objects.equals(((Node<K, V>) o).key, key);}
            catch(Exception e){return false;}
        }

        @Override
        public int hashCode(){
            return key==null ? 0 : Objects.hash(key);
        }
    }

    /**
     * The root has a null key and is never put into nodes; getNode(null) returns it, so a null
     * parent key resolves to the root.
     */
    public Forest() {
        root=new Node<K, V>(null);
    }

    public synchronized boolean setNodeValue(K key,V value){
        // A null key is rejected because null is reserved for the root; otherwise a missing node
        // is created with no parent.
        if(key==null)return false;
        getOrNewNode(key).value=value;
        return true;
    }

    public synchronized V getNodeValue(K key){
        // Returns null both for an unknown key and for a stored null value.
        Node<K,V> n = nodes.get(key);
        return n == null? null : n.value;
    }

    public synchronized boolean setRelation(K child, K parent) {
        // This check runs first, so setRelation(null, null) fails here as a self-link.
        if(Objects.equals(child, parent))throw new IllegalArgumentException();
        if(child == null)throw new IllegalArgumentException();

        // p stays null when parent is a key not yet stored, while the child node is created before
        // the loop check runs.
        Node<K, V> c = getOrNewNode(child),
                   p = getNode(parent);

        // avoid loop
        Node<K, V> ancestor = p;
        // The walk starts at the proposed parent and climbs stored parent links. Meeting the child
        // means it is already an ancestor. For example, with a under b, setRelation(b, a) climbs
        // from a to b, finds the child b and throws.
        while (ancestor != null && ancestor != root) {
            if (ancestor.equals(c)) {
                String msg = String.format("Setting [%s] as child of [%s] will introduce loop", child, parent);
                throw new IllegalArgumentException(msg);
            }
            // A null parent key maps to the root, which ends the walk.
            ancestor = getNode(ancestor.parent);
        }

        // An unknown parent is created only after the cycle check has passed.
        if(p == null)
            p=getOrNewNode(parent);

        if(!Objects.equals(c.parent, parent)){
            // Detaches the child from its old parent's child set; an old null parent resolves to
            // the root.
            getNode(c.parent).removeChild(child);
        }

        c.parent=parent;
        // Returns false when the child was already listed under this parent.
        return p.addChild(child);
    }

    public synchronized boolean removeNode(K n, boolean includeSub){
        Node<K, V> node = nodes.get(n);
        if(node == null)return false;
        // Copied because setRelation and the recursive removeNode change node.children while this
        // loop runs.
        Set<K> children = new HashSet<K>(node.children);

        // Without includeSub, each child becomes top-level under the root; with it, the whole
        // subtree is removed depth first.
        for(K k : children)
            if(!includeSub)
                setRelation(k, null);
            else
                removeNode(k, true);

        if(node.parent != null)
            getOrNewNode(node.parent).removeChild(n);
        else
            root.removeChild(n);

        if(nodes.remove(n) != null)
            return true;
        else
            return false;
    }

    /**
     * The root is never stored in nodes, so contains(null) is false.
     */
    public synchronized boolean contains(K node){
        return nodes.containsKey(node);
    }

    /**
     * Returns null both for an unknown key and for a top-level node.
     */
    public synchronized K parent(K node){
        Node<K, V> n = nodes.get(node);
        if(n==null)
            return null;
        return n.parent;
    }

    /**
     * Returns a read-only live view of the child keys. An unknown key, or null, gives the empty
     * set, so top-level nodes cannot be listed this way.
     */
    @SuppressWarnings("unchecked")
    public Set<K> subNodes(K parent){
        Node<K, V> node = nodes.get(parent);
        if(node == null)
            return Collections.EMPTY_SET;
        return Collections.unmodifiableSet(node.children);
    }

    public Set<K> nodes(){
        return Collections.unmodifiableSet(nodes.keySet());
    }

    /**
     * Live read-only map from each key to its parent key, with null for top-level nodes.
     */
    public Map<K, K> relation(){
        return new MapView<K, V, K>(nodes, new ParentExtractor<K, V>());
    }

    public Map<K, V> values(){
        return new MapView<K, V, V>(nodes, new ValueExtractor<K, V>());
    }

    /**
     * Printed in place of a key or value that is this forest itself, which keeps toString from
     * calling itself.
     */
    private final static String myName = new StringBuilder("{this ").append(Forest.class.getSimpleName()).append("}").toString();

    @Override
    public String toString(){
        if(nodes.isEmpty())
            return "{}";

        StringBuffer sb = new StringBuffer();
        sb.append('{');

        // Output looks like {{key=a, parent=b}=1, {key=b}=null}, in HashMap order.
        Iterator<Node<K, V>> it = nodes.values().iterator();

        while(it.hasNext()){
            Node<K, V> n = it.next();
            sb.append('{');

            sb.append("key=");
            sb.append(n.key == this ? myName : n.key);

            if(n.parent != null){
                sb.append(',').append(' ');
                sb.append("parent=");
                sb.append(n.parent);
            }

            sb.append('}').append('=');
            sb.append(n.value == this ? myName : n.value);

            // The map is known to be non-empty here, so the closing brace is added after the last
            // entry.
            if(it.hasNext())
                sb.append(',').append(' ');
            else
                sb.append('}');
        }
        return sb.toString();
    }

    /**
     * A null key returns the root without storing anything.
     */
    private synchronized Node<K, V> getOrNewNode(K key){
        Node<K, V> nd = getNode(key);
        if(nd == null){
            nd = new Node<K, V>(key);
            nodes.put(key, nd);
        }
        return nd;
    }

    private Node<K, V> getNode(K key){
        if(key == null)return root;
        return nodes.get(key);
    }

    /**
     * Holds every node except the root; no null key is ever stored.
     */
    private final Map<K, Node<K, V>> nodes=new HashMap<K, Node<K, V>>();
    private final transient Node<K, V> root;

    private static interface Extractor<A ,B>{
        B extract(A input);
    }

    private final static class ParentExtractor<K,V> implements Extractor<Node<K,V>, K>{
        public K extract(Node<K, V> node){return node.parent;}
    }

    private final static class ValueExtractor<K,V> implements Extractor<Node<K,V>, V>{
        public V extract(Node<K, V> node){return node.value;}
    }

    /**
     * Wraps each converted entry as an immutable pair, so setValue on a view entry throws.
     */
    private final static class EntryExtractor<K,VF,VT> implements Extractor<Map.Entry<K,VF>, Map.Entry<K,VT>>{

        public EntryExtractor(Extractor<VF,VT> e){extractor=e;}
        private Extractor<VF,VT> extractor;

        @Override
        public Map.Entry<K, VT> extract(Map.Entry<K, VF> input){
            return new AbstractMap.SimpleImmutableEntry<K, VT>(input.getKey(), extractor.extract(input.getValue()));
        }
    }

    /**
     * Reads through to the node map on each call, so it reflects later changes, and every write
     * method throws. Its methods do not take the forest's lock.
     */
    private final static class MapView<K, VF, VT> extends AbstractMap<K, VT> implements Map<K, VT>{

        Map<K, Node<K, VF>> backed;
        Extractor<Node<K, VF>, VT> extractor;

        public MapView(Map<K, Node<K, VF>> bk, Extractor<Node<K, VF>, VT> ex){
            backed=bk;
            extractor=ex;
        }

        public VT put(K key, VT value){throw new UnsupportedOperationException();}

        public void putAll(Map<? extends K, ? extends VT> m){throw new UnsupportedOperationException();}

        public void clear(){throw new UnsupportedOperationException();}

        public VT remove(Object key){throw new UnsupportedOperationException();}

        public VT get(Object key){
            Node<K, VF> node = backed.get(key);
            return node == null ? null : extractor.extract(node);
        }

        public int size(){
            return backed.size();
        }

        public boolean isEmpty(){
            return backed.isEmpty();
        }

        public boolean containsKey(Object key){
            return backed.containsKey(key);
        }

        public boolean containsValue(Object value){
            // Scans every node, converting each one; this takes linear time.
            return values().contains(value);
        }

        public Set<K> keySet(){
            return Collections.unmodifiableSet(backed.keySet());
        }

        public Collection<VT> values(){
            return new ConverterCollection<Node<K, VF>, VT>(backed.values(), extractor);
        }

        public Set<Entry<K, VT>> entrySet(){
            // AbstractMap builds equals, hashCode and toString from this set.
            Extractor<Entry<K, Node<K, VF>>, Entry<K, VT>> ex = new EntryExtractor<K, Node<K, VF>, VT>(extractor);
            return new ConverterSet<Entry<K, Node<K, VF>>, Entry<K, VT>>(backed.entrySet(), ex);
        }
    }

    /**
     * Converts each element lazily while iterating; size comes straight from the source, and every
     * mutator throws.
     */
    private final static class ConverterCollection<A, B> extends AbstractCollection<B> implements Collection<B>{

        Collection<A> source;
        Extractor<A, B> extractor;

        private ConverterCollection(Collection<A> s, Extractor<A, B> e){
            source=s;
            extractor=e;
        }

        public int size(){
            return source.size();
        }

        public Iterator<B> iterator(){
            return new Iterator<B>(){

                Iterator<A> it = source.iterator();

                public boolean hasNext(){
                    return it.hasNext();
                }

                public B next(){
                    return extractor.extract(it.next());
                }

                public void remove(){
                    throw new UnsupportedOperationException();
                }
            };
        }

        public boolean remove(Object o){throw new UnsupportedOperationException();}

        public boolean addAll(Collection<? extends B> c){throw new UnsupportedOperationException();}

        public boolean removeAll(Collection<?> c){throw new UnsupportedOperationException();}

        public boolean retainAll(Collection<?> c){throw new UnsupportedOperationException();}

        public void clear(){throw new UnsupportedOperationException();}
    }

    /**
     * Converted elements stay distinct because each source entry has its own key, which keeps set
     * semantics intact.
     */
    private final static class ConverterSet<A, B> extends AbstractSet<B> implements Set<B>{

        Set<A> source;
        Extractor<A, B> extractor;

        private ConverterSet(Set<A> s, Extractor<A, B> e){
            source=s;
            extractor=e;
        }

        public int size(){
            return source.size();
        }

        public Iterator<B> iterator(){
            return new Iterator<B>(){

                Iterator<A> it = source.iterator();

                public boolean hasNext(){
                    return it.hasNext();
                }

                public B next(){
                    return extractor.extract(it.next());
                }

                public void remove(){
                    throw new UnsupportedOperationException();
                }
            };
        }

        public boolean remove(Object o){throw new UnsupportedOperationException();}

        public boolean addAll(Collection<? extends B> c){throw new UnsupportedOperationException();}

        public boolean removeAll(Collection<?> c){throw new UnsupportedOperationException();}

        public boolean retainAll(Collection<?> c){throw new UnsupportedOperationException();}

        public void clear(){throw new UnsupportedOperationException();}
    }
}
