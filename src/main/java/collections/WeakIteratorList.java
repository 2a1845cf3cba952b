/*
 * Keeps key/value pairs in a doubly linked list in insertion order, finds them by a linear key
 * scan, and lets open iterators survive removals. Each iterator handed out is stored as a weakly
 * held key of listeners. remove() calls every such iterator with the doomed node while that node
 * is still linked, so the iterator can step off it through its prev and next links before they are
 * cleared. Iterators no longer referenced elsewhere drop out of the map once collected. equals,
 * hashCode and toString all walk the list through iterator().
 */
package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakIteratorList<K, V> implements Iterable<Map.Entry<K, V>> {
    public interface RemovalListener<K, V>{
        public void onNodeRemoved(Node<K, V> node);
    }
    /**
     * Node serves as both the list link and the map entry; key and value are fixed, and hashCode
     * and equals call methods on both, so they need a non-null key and value.
     */
    public static class Node<K, V> implements  Map.Entry<K, V> {
        public final K key;
        public final V value;
        public Node<K, V> next;
        public Node<K, V> prev;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V o) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            // Only Node instances can compare equal here, not other Map.Entry implementations.
            if (!(o instanceof Node<?, ?>)) {
                return false;
            }
            Node<K, V> n = (Node<K, V>) o;
            return key.equals(n.key) && value.equals(n.value);
        }
    }
    /**
     * WeakHashMap holds its keys weakly, so an iterator the caller has dropped stops receiving
     * removal notices after garbage collection.
     */
    public WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    /**
     * Kept by append and remove; equals compares it before walking any entries.
     */
    public int size = 0;
    public Node<K, V> head;
    public Node<K, V> tail;//初次赋值后将持续指向队列最后一个node。
    public WeakIteratorList() {

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof WeakIteratorList)) {
            return false;
        }
        WeakIteratorList<K, V> l = (WeakIteratorList<K, V>) o;
        if (size != l.size) {
            return false;
        }
        // Entries are compared pairwise in order, so the same pairs in a different order are
        // unequal, even though hashCode gives them the same value.
        Iterator<Map.Entry<K, V>> it1 = iterator(), it2 = l.iterator();
        for (; it1.hasNext() && it2.hasNext(); ) {
            Map.Entry<K, V> n1 = it1.next();
            Map.Entry<K, V> n2 = it2.next();
            if ((n1 == null && n2 != null) || (n1 != null && !n1.equals(n2))) {
                return false;
            }
        }

        return !it1.hasNext() && !it2.hasNext();
    }

    @Override
    public int hashCode() {
        int hc = 0;
        for (Iterator<Map.Entry<K, V>> it = iterator(); it.hasNext(); ) {
            // Summing makes the result independent of order: [a=1, b=2] and [b=2, a=1] hash the
            // same.
            hc += it.next().hashCode();
        }
        return hc;
    }

    //如果在链表中指定的键不存在，则把这个键值对插到链表的尾部。否则，不执行插入操作，返回当前key对应值。
    public V putIfAbsent(K key, V value) {

        // The lookup is a linear scan, so each call costs time in proportion to size.
        Node<K, V> node = find(key);
        if (node == null) {
            append(key, value);
            return null;
        }
        return node.getValue();
    }

    public V remove(K key) {
        Node<K, V> node = find(key);
        if (node==null) {
            return null;
        }

        // Listeners run before unlinking, while the node still has its prev and next links; the
        // iterators rely on those links to move off it.
        size--;
        if(!listeners.isEmpty()){
            for (RemovalListener<K,V> listener: listeners.keySet())
                listener.onNodeRemoved(node);
        }
       // Unlinking A<->B<->C at B sets A.next to C and C.prev to A; a removed head or tail moves
       // head or tail instead.
       Node<K,V> before= node.prev;
        Node<K,V> next=node.next;
        if (before!=null) {

            before.next=next;
        }else {
            head=next;
        }
        if (next!=null) {
            next.prev=before;
        }else {
            tail=before;
        }

        // The links are cleared only after every listener has run.
        node.next=null;
        node.prev=null;


        return node.value;
    }
    public Node<K,V> find(K key){
        Node<K,V> found=head;
        // Matching uses the stored key's equals, so stored keys must be non-null; the result is
        // null when no key matches or the list is empty.
        while (found!=null&&!found.key.equals(key)) {
            found=found.next;
        }
        return found;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Walks head to tail; the end marker is the tail at creation time.
        BidirectionalIterator<K, V> it= new AscendingIterator<>(
                head,tail);
        // Only the keys of listeners are read, in remove; the false value carries nothing.
        listeners.put(it,false);
       return it;
    }
    /**
     * Unlike iterator(), this one has no fixed end: it reads head and the next links live, so it
     * also sees nodes appended later.
     */
    public ListenedIterator listenerIterator(){
        ListenedIterator it= new ListenedIterator();
        listeners.put(it,false);
        return it;
    }
    public  class ListenedIterator implements Iterator<Map.Entry<K,V>>,RemovalListener<K,V> {
        public boolean first=true;
        public Node<K,V> current;
        public ListenedIterator(){

        }

        @Override
        public boolean hasNext() {
            if (first) {
                return head!=null;
            }else {
                // After the first call, more remains only if the current node has a successor.
                return current!=null&&current.next!=null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if(first){
                first=false;
                current=head;
            }else{
                if (current!=null) {
                    current=current.next;
                }else {
                    current=null;
                }
            }

            return current;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Stepping back to prev makes the following next() land on the removed node's
            // successor, because prev.next is rewired after this notice. With no prev, meaning the
            // head was removed, first is reset so next() restarts at the new head.
            if (node==current) {
                current=current.prev;
                first=current==null;
            }
        }
    }
    /**
     * Walks from cursor to the inclusive end node last, in the direction forward gives; both
     * fields become null when the walk is over.
     */
    public  abstract static class BidirectionalIterator<K,V> implements Iterator<Map.Entry<K,V>>,RemovalListener<K, V>{
        public Node<K,V> last;
        public Node<K,V> cursor;

        public BidirectionalIterator( Node<K,V> cursor, Node<K,V>last){
            this.last=last;
            this.cursor=cursor;

        }
        public abstract Node<K,V> backward(Node<K,V> node);
        public abstract Node<K, V> forward(Node<K, V> node);
        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // The end node is also the cursor and is being removed, so the walk is over.
            if (this.last==node&&this.last==cursor) {
                cursor=null;
                last=null;
            }
            // The end moves one step back, e.g. for A,B,C with cursor B and last C, removing C
            // makes B the end, and B is returned last.
            if (this.last==node) {
                last=backward(last);
            }

            // A removed cursor moves forward, unless it was already the end, in which case it
            // becomes null.
            if (cursor==node) {
                cursor=cursor!=this.last&&last!=null?forward(cursor):null;
            }

        }

        @Override
        public boolean hasNext() {
            return cursor!=null;
        }

        @Override
        public Node<K, V> next() {
            Node<K, V> current=cursor;
            // The cursor advances unless the node being returned is the end. With last C,
            // returning C leaves cursor null, so nodes appended after creation are never reached.
            cursor=current!=last&&last!=null?forward(current):null;
            return  current;
        }

    }
    public static class AscendingIterator<K,V> extends BidirectionalIterator<K,V> {

        public AscendingIterator(Node<K, V> head, Node<K, V> tail) {
            super(head, tail);
        }

        @Override
        public Node<K, V> backward(Node<K, V> node) {
            return node.prev;
        }

        @Override
        public Node<K, V> forward(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * The directions are swapped: forward follows prev links and backward follows next links.
     */
    public static class DescendingIterator<K,V> extends BidirectionalIterator<K,V> {

        public DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        @Override
        public Node<K, V> backward(Node<K, V> node) {
            return node.next;
        }

        @Override
        public Node<K, V> forward(Node<K, V> node) {
            return node.prev;
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("[");
        // Produces e.g. [a=1, b=2]; an empty list gives [].
        for (Iterator<Map.Entry<K,V>> it = iterator(); it.hasNext(); ) {
            s.append(it.next().toString());
            if (it.hasNext()) {
                s.append(", ");
            }
        }
        s.append("]");
        return s.toString();
    }

    public Node<K, V> append(K key, V value) {
        Node<K, V> node = new Node<>(key, value);
        size++;
        // A null tail means the list is empty, so the new node becomes the head as well.
        if (tail == null) {
            head = node;
        } else {
            tail.next = node;
            node.prev = tail;
        }
        tail = node;
        return node;
    }
}
