/*
 * Command-line tool that, for the "estimate" subcommand, asks an EstimaterClient for an
 * application's resource usage over a recent window and prints it as JSON to standard output. run
 * builds the argparse4j parser, stores the parsed Namespace in a field and dispatches on "action",
 * so doEstimate may only run after parsing succeeds. A service name missing from the command line
 * is read from a YAML file on the classpath.
 */
package com.bytedance.sr.utils;

import com.bytedance.sr.estimater.client.EstimaterClient;
import com.bytedance.sr.estimater.client.ResourcesUsage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;
import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;
import net.sourceforge.argparse4j.inf.Subparsers;
import net.sourceforge.argparse4j.helper.HelpScreenException;

import org.yaml.snakeyaml.Yaml;

public class Estimater {

  /**
   * Parsed options, keyed by each long option name without its dashes (for example "Region");
   * written by run before doEstimate reads it.
   */
  private Namespace nameSpace;

  public static void main(String[] args) throws Exception {
    Estimater estimater = new Estimater();
    estimater.run(args);
  }

  public void run(String[] args) throws Exception {
    ArgumentParser parser = buildParser();
    try {
      nameSpace = parser.parseArgs(args);
      // "action" is set only by the estimate subparser's default, so any other value does nothing.
      switch (nameSpace.getString("action")) {
        case "estimate":
          doEstimate();
          break;
        default:
          break;
      }
    } catch (ArgumentParserException e) {
      // Prints the error and usage to standard error and exits with status 1 (0 after -h) without
      // calling doEstimate.
      parser.handleError(e);
      System.exit(e instanceof HelpScreenException ? 0 : 1);
    }
  }

  private void doEstimate() throws Exception {
    String region = nameSpace.getString("Region");
    String cluster = nameSpace.getString("Cluster");
    String appName = nameSpace.getString("AppName");
    // Never null: an omitted -d yields the default 1440, i.e. the last 24 hours.
    int durtionMin = nameSpace.getInt("DurtionMin");
    String estimaterServiceName = nameSpace.getString("EstimaterServiceName");
    // -e is the only option that is neither required nor defaulted, so null means it was omitted.
    if (estimaterServiceName == null) {
      estimaterServiceName = (String) loadEstimaterDefaultConf().get("EstimaterServiceName");
    }

    // try-with-resources closes the client even if estimation or printing throws.
    try(EstimaterClient estimaterClient = new EstimaterClient(estimaterServiceName)) {
      ResourcesUsage resourcesUsage =
          estimaterClient.estimateApplicationResources(region, cluster, appName, durtionMin);
      System.out.print(resourcesUsage.toJsonString());
    }
  }

  private Map loadEstimaterDefaultConf() throws FileNotFoundException{
    ClassLoader classLoader = getClass().getClassLoader();

    Yaml yaml = new Yaml();

    // The URL's path is opened as a plain file, so the resource must lie in a directory on the
    // classpath rather than inside an archive.
    File file = new File(classLoader.getResource("conf/estimater.yaml").getFile());
    FileInputStream in = new FileInputStream(file);
    try {
      // The whole document is parsed before returning, so closing the stream afterwards loses
      // nothing.
      return yaml.loadAs(in, Map.class);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        // The configuration has already been read; a failed close does not affect the result.
      }
    }
  }

  private ArgumentParser buildParser() {
    ArgumentParser parser =
        ArgumentParsers.newFor("SR-Estimater")
            .build()
            .description("SR-Estimater : Estimater Resources Usage for Application")
            .defaultHelp(true);
    Subparsers subparsers = parser.addSubparsers().title("action");

    Subparser estimate =
        subparsers
            .addParser("estimate")
            .setDefault("action", "estimate")
            .help("Estimater Resources Usage for Application")
            .defaultHelp(true);
    estimate
        .addArgument("-e", "--EstimaterServiceName")
        .required(false)
        .help("EstimaterServiceName, used to find Estimater Server Addr");
    estimate.addArgument("-r", "--Region").required(true).help("Application Region");
    estimate.addArgument("-c", "--Cluster").required(true).help("Application Cluster");
    estimate.addArgument("-n", "--AppName").required(true).help("Application Name");
    // Integer typing is what lets doEstimate read this value with getInt.
    estimate
        .addArgument("-d", "--DurtionMin")
        .required(false)
        .type(Integer.class)
        .setDefault(1440)
        .help("Use recent {durtionMin} minutes records estimate usage");

    return parser;
  }
}
