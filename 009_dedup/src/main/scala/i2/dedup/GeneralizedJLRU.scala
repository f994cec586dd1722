package i2.dedup

import java.util.{LinkedHashMap => JLinkedHashMap, Map => JMap}

object GeneralizedJLRU {

  trait EvictionListener {
    /**
     * Called with the least recently used entry when a put goes past the maximum size, and for
     * every entry on evictAll. Returning false keeps the entry in the map.
     */
    def onEviction(key: Any, value: Any): Boolean
  }

  /** Walks the entries from the least to the most recently used. */
  final class MapIterator private[GeneralizedJLRU] (it: java.util.Iterator[JMap.Entry[Any, AnyRef]]) {
    private[this] var current: JMap.Entry[Any, AnyRef] = _

    def hasNext: Boolean = it.hasNext

    def next(): Any = {
      current = it.next()
      current.getKey
    }

    def getKey: Any = current.getKey

    def getValue: AnyRef = current.getValue
  }
}

/**
 * Map of at most `maxSize` entries in access order; a put past that size hands the least
 * recently used entry to the eviction listener.
 */
class GeneralizedJLRU(maxSize: Int) {
  import GeneralizedJLRU._

  private[this] var listener: EvictionListener = null

  private[this] val map = new JLinkedHashMap[Any, AnyRef](16, 0.75f, true) {
    override def removeEldestEntry(eldest: JMap.Entry[Any, AnyRef]): Boolean =
      size() > maxSize && (listener == null || listener.onEviction(eldest.getKey, eldest.getValue))
  }

  def setEvictionListener(l: EvictionListener): Unit = listener = l

  /** Returns null for a missing key. */
  def get(key: Any): AnyRef = map.get(key)

  def put(key: Any, value: Any): AnyRef = map.put(key, value.asInstanceOf[AnyRef])

  def containsKey(key: Any): Boolean = map.containsKey(key)

  /** Removes the entry without calling the eviction listener; returns null for a missing key. */
  def remove(key: Any): AnyRef = map.remove(key)

  def size(): Int = map.size()

  def clear(): Unit = map.clear()

  /** Hands every entry to the eviction listener, then empties the map. */
  def evictAll(): Unit = {
    val it = map.entrySet().iterator()
    while (it.hasNext) {
      val e = it.next()
      if (listener != null) listener.onEviction(e.getKey, e.getValue)
    }
    map.clear()
  }

  def mapIterator(): MapIterator = new MapIterator(map.entrySet().iterator())
}
