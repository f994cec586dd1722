/*
 * Builds version and git strings from the package's manifest implementation version. When none is
 * set, the dev placeholder is used.
 */
package i2.dedup

import java.text.SimpleDateFormat
import java.util.Date

package object streaming {
  private[this] val version: String = Option(getClass.getPackage.getImplementationVersion)
  .getOrElse("dev [HEAD-dev-Unknown-Unknown]")
  // The part between '[' and ']' holds branch, commit id, commit timestamp and build timestamp,
  // separated by '-'.
  private[this] val gitInfo: Array[String] =
    // For the fallback, the text between the brackets is "HEAD-dev-Unknown-Unknown", which splits
    // into HEAD, dev, Unknown and Unknown.
    version.dropWhile(_ != '[').tail.takeWhile(_ != ']').split("-")

  lazy val SERVER_VERSION_STRING: String = version.takeWhile(_ != ' ')
  lazy val GIT_ID_STRING: String = gitInfo(1).take(7)
  lazy val GIT_BRANCH_STRING: String = gitInfo(0)
  lazy val GIT_COMMIT_DATE_STRING: String = parseAndFormatTimestamp(gitInfo(2))
  lazy val BUILD_DATE_STRING: String = parseAndFormatTimestamp(gitInfo(3))

  lazy val SERVER_VERSION_STRING_VERBOSE: String = {
    SERVER_VERSION_STRING + (
      s"  Branch: $GIT_BRANCH_STRING " +
      s"Build: $GIT_ID_STRING " +
      s"Commit: $GIT_COMMIT_DATE_STRING " +
      s"Build date: $BUILD_DATE_STRING")
  }

  /**
   * Reads the timestamp as epoch milliseconds and formats it in the default time zone; "Unknown"
   * is returned unchanged.
   */
  private def parseAndFormatTimestamp(timestamp: String): String = {
    if (timestamp != "Unknown")
      (new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss")).format(new Date(timestamp.toLong))
    else
      timestamp
  }
}
