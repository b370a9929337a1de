/*
 * Keeps one shared set of run counters for files, tables and rows, which callers increase through
 * the three *Processed methods. logStatistics writes these counts, the elapsed time and JVM memory
 * figures to the logger it is given.
 */
package com.selrovo.tools.dbgen.util;

import com.selrovo.util.log.LoggerProxy;
import com.selrovo.util.time.TimeSpan;

public class ProcessStatistics {

	protected static ProcessStatistics gInstance;

	protected long fileCount;

	protected long rowCount;

	/**
	 * Taken when the instance is built, that is on the first getInstance call, so elapsed time is
	 * measured from then.
	 */
	protected long startTime = System.currentTimeMillis();

	protected long tableCount = 0;

	public static ProcessStatistics getInstance() {
		if (gInstance == null)
			gInstance = new ProcessStatistics();
		return gInstance;
	}

	private ProcessStatistics() {
		rowCount = 0;
		fileCount = 0;
	}

	public void fileProcessed() {
		fileCount++;
	}

	public void logStatistics(LoggerProxy logger) {
		Runtime runtime = Runtime.getRuntime();
		logger.info("");
		logger.info("Process statistics:");
		logger.info("Processing time          : "
				+ TimeSpan
						.createFromMillis((System.currentTimeMillis() - startTime)));
		logger.info("Files created            : " + fileCount);
		logger.info("Table count              : " + tableCount);
		logger.info("Row count                : " + rowCount);
		logger.info("");
		logger.info("JVM Data:");
		// Bytes are divided by 1024 twice as doubles, so 268435456 bytes prints as 256.0MB.
		logger.info("Max Memory               : " + runtime.maxMemory() / 1024.0
				/ 1024.0 + "MB");
		logger.info("Free Memory              : " + runtime.freeMemory() / 1024.0
				/ 1024.0 + "MB");
		logger.info("Total Memory             : " + runtime.totalMemory() / 1024.0
				/ 1024.0 + "MB");
	}

	public void rowProcessed() {
		rowCount++;
	}

	public void tableProcessed() {
		tableCount++;
	}
}
