package estimaterserver

import java.net.InetSocketAddress

import com.bytedance.consul.Discovery
import com.bytedance.sr.common.{ApplicationInfo, ResourcesUsage, SRUtils}
import com.bytedance.sr.estimater.service._
import io.grpc.Server
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.StreamObserver
import redis.clients.jedis.JedisPool

import scala.collection.JavaConverters._

/**
 * Stand-in for the resources-estimate gRPC service (ResourcesEstimateService) that part 001's
 * EstimaterClient and the Estimater CLI call; the real service is not available here.
 *
 * Usage history lives in Redis under the SRUtils keys, one sorted set per key: each member is a
 * com.bytedance.sr.common.ResourcesUsage JSON record, scored by the epoch second it was taken.
 *   application:   sr_<region>_<cluster>_application_history_<name>   (by applicationID:
 *                  sr_application_resources_hour_history_<id>)
 *   container:     sr_container_resources_hour_history_<containerID>
 *   container max: sr_application_max_container_resources_hour_history_<applicationID>
 * An estimate folds the records of the last durationMin minutes with ResourcesUsage.update (the
 * maximum of each figure); with none it answers HISTORY_EMPTY_ERROR, and a Redis failure answers
 * INTERNAL_ERROR. The server listens on 127.0.0.1 and announces itself to the local Consul agent
 * (127.0.0.1:2280) under its service name, renewing the TTL check as announce suggests.
 * Started as the README says: main class estimaterserver.EstimaterServer [serviceName] [port] [redisHost:port].
 */
class EstimaterServer(redis: JedisPool) extends ResourcesEstimateServiceGrpc.ResourcesEstimateServiceImplBase {
  private def result(code: Result.ErrorCode, msg: String = "") =
    Result.newBuilder().setErrorCode(code).setErrorMsg(msg).build()

  private def estimate(key: String, durationMin: Int): Either[Result, Resources] = {
    val records = try {
      val jedis = redis.getResource
      try jedis.zrangeByScore(key, System.currentTimeMillis / 1000.0 - durationMin * 60L, Double.PositiveInfinity).asScala.toList
      finally jedis.close()
    } catch {
      case e: Exception => return Left(result(Result.ErrorCode.INTERNAL_ERROR, s"reading $key: ${e.getMessage}"))
    }
    records.map(ResourcesUsage.fromJsonStr) match {
      case Nil =>
        Left(result(Result.ErrorCode.HISTORY_EMPTY_ERROR, s"no usage history under $key in the last $durationMin minutes"))
      case first :: rest =>
        rest.foreach(first.update)
        Right(Resources.newBuilder().setDurationMin(durationMin)
          .setCpuTotalVcores(first.getCpuTotalVcores).setMemTotalMB(first.getMemTotalMB)
          .setMemJvmCapMB(first.getMemJvmCapMB).setMemJvmUsedMB(first.getMemJvmUsedMB)
          .setMemNonJvmUsedMB(first.getMemNonJvmUsedMB).build())
    }
  }

  private def answer[T](obs: StreamObserver[T], value: T): Unit = { obs.onNext(value); obs.onCompleted() }

  override def ping(request: PingRequest, obs: StreamObserver[PingResponse]): Unit =
    answer(obs, PingResponse.newBuilder().setResult(result(Result.ErrorCode.SUCCEEDED)).build())

  override def estimateContainerResources(request: EstimateContainerResourcesRequest,
                                          obs: StreamObserver[EstimateContainerResourcesResponse]): Unit = {
    val b = EstimateContainerResourcesResponse.newBuilder()
    estimate(SRUtils.buildContainerResourcesHistoryKey(request.getContainerID), request.getDurationMin) match {
      case Right(r) => b.setResult(result(Result.ErrorCode.SUCCEEDED)).setResources(r)
      case Left(err) => b.setResult(err)
    }
    answer(obs, b.build())
  }

  override def estimateApplicationResources(request: EstimateApplicationResourcesRequest,
                                            obs: StreamObserver[EstimateApplicationResourcesResponse]): Unit = {
    val key =
      if (!request.getApplicationID.isEmpty) SRUtils.buildApplicationResourcesHistoryKey(request.getApplicationID)
      else SRUtils.buildApplicationHistoryKey(new ApplicationInfo(
        request.getClusterInfo.getRegion, request.getClusterInfo.getCluster, request.getApplicationName))
    val b = EstimateApplicationResourcesResponse.newBuilder()
    estimate(key, request.getDurationMin) match {
      case Right(r) => b.setResult(result(Result.ErrorCode.SUCCEEDED)).setResources(r)
      case Left(err) => b.setResult(err)
    }
    answer(obs, b.build())
  }

  override def estimateContainerMaxResources(request: EstimateContainerMaxResourcesRequest,
                                             obs: StreamObserver[EstimateContainerMaxResourcesResponse]): Unit = {
    val b = EstimateContainerMaxResourcesResponse.newBuilder()
    estimate(SRUtils.buildApplicationMaxContainerResourcesHistoryKey(request.getApplicationID), request.getDurationMin) match {
      case Right(r) => b.setResult(result(Result.ErrorCode.SUCCEEDED)).setResources(r)
      case Left(err) => b.setResult(err)
    }
    answer(obs, b.build())
  }
}

object EstimaterServer {
  /**
   * Serves on 127.0.0.1:port (0 picks a free port) and keeps the service announced to the Consul
   * agent on a daemon thread.
   */
  def start(serviceName: String, port: Int, redisHost: String, redisPort: Int): Server = {
    val server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
      .addService(new EstimaterServer(new JedisPool(redisHost, redisPort))).build().start()
    val sd = new Discovery()
    val first = sd.announce(serviceName, server.getPort)
    val announcer = new Thread(() => {
      var wait = first
      try while (!server.isShutdown) {
        Thread.sleep(math.max(wait, 1) * 1000L)
        wait = sd.announce(serviceName, server.getPort)
      } catch { case _: InterruptedException => }
    }, "EstimaterServer announcer")
    announcer.setDaemon(true)
    announcer.start()
    server
  }

  def main(args: Array[String]): Unit = {
    val name = args.lift(0).getOrElse("sr.estimater")
    val port = args.lift(1).map(_.toInt).getOrElse(9090)
    val Array(redisHost, redisPort) = args.lift(2).getOrElse("127.0.0.1:6379").split(":")
    val server = start(name, port, redisHost, redisPort.toInt)
    println(s"estimater stand-in '$name' listening on 127.0.0.1:${server.getPort}")
    server.awaitTermination()
  }
}
