/*
 * Writes test data from input streams to standard output, chunked three ways. All share one
 * xorshift generator whose state persists across calls.
 */
package i2.dedup.streaming
import scala.annotation.tailrec
import java.io.InputStream

object Datagen {
  private var randomInitVal = 340084217172112L

  // xorshift pseudo-random generator, always returns a non-negative value
  private def nextRandom: Long = {
    randomInitVal = randomInitVal ^ randomInitVal << 21
    randomInitVal = randomInitVal ^ randomInitVal >>> 35
    randomInitVal = randomInitVal ^ randomInitVal << 4
    // Complementing a negative value clears the sign bit.
    if (randomInitVal < 0 ) ~randomInitVal
    else randomInitVal
  }

  @tailrec
  final def zeroPadRandomLength(in: InputStream, chunkSize: Int, numChunks: Int): Unit = {
    // A count of -1 means no limit.
    if (numChunks > 0 || numChunks == -1) {
      val buf = new Array[Byte](chunkSize)
      // Fill length lies in 0 to chunkSize-1 and the rest stays zero: chunkSize 8 and fill 5 write
      // 5 input bytes, then 3 zeros.
      val readLength = (nextRandom % chunkSize).toInt
      @tailrec
      def fill(read: Int): Boolean = {
        val thisRead = in.read(buf, read, readLength - read)
        if (thisRead < 0) false
        else if (read + thisRead >= readLength) true
        else fill(read + thisRead)
      }
      // If the input ends mid-chunk, that chunk is dropped.
      if (fill(0)) {
        System.out.write(buf)
        zeroPadRandomLength(in, chunkSize, if (numChunks == -1) numChunks else numChunks - 1)
      } else System.err.println("End of input reached")
    }
  }

  @tailrec
  final def randomSourceRandomLength(maxLength: Int, files: Seq[InputStream]): Unit = {
    if (files.length > 0) {
      val streamId = (nextRandom % files.length).toInt
      val readLength = (nextRandom % maxLength).toInt
      val in = files(streamId)
      val buf = new Array[Byte](readLength)
      val read = readFrom(in, buf, readLength)
      if (read > 0) System.out.write(buf, 0, read)
      // A short read removes the stream; recursion ends when none remain.
      randomSourceRandomLength(maxLength, if (read < readLength) files.filter(_ != in) else files)
    }
  }

  @tailrec
  final def readRR(readLength: Int, files: Seq[InputStream], round: Int = 0): Unit = {
    if (files.length > 0) {
      val in = files(round)
      val buf = new Array[Byte](readLength)
      val read = readFrom(in, buf, readLength)
      System.out.write(buf, 0, read)
      val files2 = if (read < readLength) files.filter(_ != in) else files
      // After a removal the next stream shifts into the current slot: 3 streams with a short read
      // at index 2 continue at 2 % 2 = 0.
      if (files2.length > 0) readRR(readLength, files2, (if (read < readLength) round else round + 1) % files2.length)
    }
  }

  /**
   * Reads until readLength bytes arrive or the stream ends.
   */
  private def readFrom(in: InputStream, buf: Array[Byte], readLength: Int) = {
    var read = 0
    var thisRead = 0
    do {
      thisRead = in.read(buf, read, readLength - read)
      if (thisRead >= 0) read += thisRead
    } while(thisRead >= 0 && read < readLength)
    read
  }
}
