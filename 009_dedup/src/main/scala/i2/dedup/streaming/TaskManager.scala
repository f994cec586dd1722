/*
 * Runs one loop that owns a map of named tasks and handles every request through a single Broker,
 * so only tmLoop reads or changes the map. Each public method on the trait sends a message
 * carrying a Promise; receiveLogic completes that promise and returns the next map, or, on
 * Shutdown, a Left holding the futures of tasks still running, which ends the loop. A finished
 * task removes itself by sending DoneTask back to the loop. stopTM soft-interrupts every task and
 * waits for all of them within a time limit.
 */
package i2.dedup.streaming

import com.twitter.concurrent.Broker
import com.twitter.util._
import i2.dedup.streaming.job.SoftIntr
import i2.dedup.util.Logging

object TaskManager extends Logging {
  private type TaskFun = () => (SoftIntr, Future[Unit])

  final private case class Task(id: String, intr: SoftIntr, result: Future[Unit])

  private sealed trait Msg
  final private case class StartTask(id: String, taskCreator: TaskFun, p: Promise[Unit]) extends Msg
  final private case class DoneTask(id: String) extends Msg
  private case object Shutdown extends Msg
  final private case class Wait4Task(id: String, p: Promise[Unit]) extends Msg
  final private case class GetTasks(p: Promise[Seq[String]]) extends Msg

  private type RunningTasks = Seq[(String, Future[Unit])]
  private type TaskMap = Map[String, Task]
  private type RecvResult = Either[RunningTasks, TaskMap]

  final private def receiveLogic(msg: Msg, broker: Broker[Msg], tasks: TaskMap): RecvResult = {
    msg match {
      // A duplicate id never runs its creator; the caller's promise follows the result of the task
      // already running.
      case s@StartTask(id, _, p) if tasks.contains(id) =>
        logger.debug(s"TaskManager: Task $id already running")
        tasks(id).result.proxyTo(p)
        Right(tasks)

      case s@StartTask(id, _, p) =>
        logger.debug(s"TaskManager: Running new task $id")
        start(s) match {
          case Return(task) =>
            // When the task completes, it sends DoneTask to the loop and then passes its result to
            // the caller's promise.
            task.result.respond { result =>
              broker ! DoneTask(id)
              p.update(result)
            }
            Right(tasks + (task.id -> task))

          // If the creator throws, no entry is recorded and the caller's promise fails with that
          // exception.
          case Throw(e) =>
            logger.warn(s"Failed to start task $id: ", e)
            p.update(Throw(e))
            Right(tasks)
        }

      case DoneTask(id) =>
        logger.debug(s"TaskManager: Task $id has stopped")
        Right(tasks - id)

      case Wait4Task(id, p) =>
        tasks.get(id) match {
          // An unknown id, such as one already removed by DoneTask, completes the wait at once
          // with success.
          case None =>
            logger.debug("TaskManager: task not found: {}", id)
            p.setValue({})

          case Some(t) =>
            logger.debug("TaskManager: waiting for task: {}", id)
            t.result.proxyTo(p)
        }
        Right(tasks)

      case Shutdown =>
        for ((_, task) <- tasks) {
          logger.debug(s"TaskManager: Soft Interrupting task ${task.id}")
          task.intr.scheduleStop()
        }

        // Returning Left ends tmLoop, and these pairs of id and result future become tmResult for
        // stopTM to join.
        val t: RunningTasks = tasks.mapValues(_.result).toSeq
        Left(t)

      case GetTasks(p) =>
        val res: Seq[String] = tasks.keySet.toSeq
        logger.debug(s"TaskManager: GetTasks: res=$res")
        p.setValue(res)
        Right(tasks)
    }
  }

  private def start(t: StartTask): Try[Task] = {
    Try {
      val (intr, taskFuture) = t.taskCreator()
      Task(t.id, intr, taskFuture)
    }
  }
}

/**
  * Manages tasks.
  *
  * If two tasks with the same id, the second "task" does not run.
  */
trait TaskManager extends Logging {
  import i2.dedup.streaming.TaskManager._

  private[this] val tmBroker = new Broker[Msg]

  /**
   * The loop starts when the trait is initialised and completes with the running tasks once
   * Shutdown is handled.
   */
  private[this] val tmResult: Future[RunningTasks] =
    tmLoop(tmBroker, Map.empty).respond {
      case Return(runningTasks) =>
        logger.info("TaskManager is shutting down...")
        Future.value(runningTasks)

      case Throw(e) =>
        logger.error(s"TaskManager failed with fatal error: $e", e)
        Future.exception(e)
    }

  /**
    * Returns once the start request has been handed to the task manager. The inner
    * Future is then satisfied when the task finishes.
    */
  final def startTask(id: String)(task: => (SoftIntr, Future[Unit])): Future[Future[Unit]] = {
    // taskCreator wraps the by-name argument, so the task body is evaluated only inside
    // receiveLogic, and only if the id is not already running.
    val msg = StartTask(id, () => task, new Promise[Unit])
    // The outer future completes once the loop has taken the message; the inner one is the task's
    // result.
    tmBroker.send(msg).sync().flatMap(_ => Future.value(msg.p))
  }

  final def wait4Task(id: String): Future[Unit] = {
    val p = new Promise[Unit]
    // Completes when the task ends, or at once if no task has this id.
    tmBroker.send(Wait4Task(id, p)).sync().flatMap(_ => p.unit)
  }

  final def getTasks: Future[Seq[String]] = {
    val result = new Promise[Seq[String]]
    // the tm-loop will satisfy the promise
    tmBroker.send(GetTasks(result)).sync().flatMap(_ => result)
  }

  final def stopTM(abortAfter: Duration)(implicit timer: Timer): Future[Unit] = {
    tmBroker.send(Shutdown).sync()
      .flatMap(_ => tmResult)
      .flatMap { runningTasks =>
        logger.info("TaskManager: waiting on running tasks: {}", runningTasks.map(_._1))

        // join the task's future
        Future.join(runningTasks.map(_._2)).raiseWithin(abortAfter)
          // print a message for every task still running
          .respond { _ =>
            def helper(runningTask: (String, Future[Unit])): Unit =
              logger.error("TaskManager: Task {} still running after timeout({}).",
                  runningTask._1, abortAfter)

            // Only futures not yet defined are logged, so a join that finishes in time logs
            // nothing here.
            runningTasks.filterNot(_._2.isDefined).foreach(helper)
          }
      }.unit
  }

  /**
   * Each round handles one message and recurses with the updated map, keeping the state in the
   * argument instead of a mutable field.
   */
  private[this] def tmLoop(broker: Broker[Msg], tasks: Map[String, Task]): Future[RunningTasks] =
    broker.recv(receiveLogic(_, broker, tasks)).sync()
        .flatMap {
          case Left(runningTasks) =>
            // exiting
            logger.debug("TaskManager: exiting loop...")
            Future.value(runningTasks)

          case Right(tasks2) =>
            tmLoop(broker, tasks2)
        }
}
