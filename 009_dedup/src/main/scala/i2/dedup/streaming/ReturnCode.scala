/*
 * Process exit codes and a way to combine them.
 */
package i2.dedup.streaming

private[streaming] object ReturnCode extends Enumeration {
  type RC = Value
  val Success, NotRunning, NoSuchRepo, Usage, SigInt, OtherError, RepoLocked, OutOfMem, ConfigurationError = Value

  /**
   * f always runs, and an earlier non-Success code wins: foldError(NotRunning, Success) is
   * NotRunning.
   */
  def foldError(rc: RC, f: => RC): RC = {
    val res = f
    if (rc != ReturnCode.Success) rc else res
  }
}
