/*
 * Times intervals with System.nanoTime, keeping start times on a stack so nested start/stop pairs
 * match last in, first out. The static methods share one instance.
 */
package net;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class Stopwatch {
	private static Stopwatch shared = new Stopwatch();
	private final Stack startTimes = new Stack();

	public long start()
	{
		return ((Long)startTimes.push(new Long(System.nanoTime()))).longValue();
	}

	/**
	 * Pops the latest start; 2,500,000 ns in MILLISECONDS gives 2.5. With no pending start, the
	 * method returns 0.0 instead of throwing.
	 */
	public double stop(TimeUnit unit) {
		try {
			long startTime = ((Long)startTimes.pop()).longValue();
			long endTime = System.nanoTime();
			long timingInNanoseconds = endTime - startTime;

			switch (unit) {
			case NANOSECONDS:
				return timingInNanoseconds;
			case MICROSECONDS:
				return timingInNanoseconds / 1000.0D;
			case MILLISECONDS:
				return timingInNanoseconds / 1000000.0D;
			case SECONDS:
				return timingInNanoseconds / 1.E+009D;
			case MINUTES:
				return timingInNanoseconds / 6.E+010D;
			case HOURS:
				return timingInNanoseconds / 3.6E+012D;
			case DAYS:
				return timingInNanoseconds / 8.64E+013D;
			}
			return 0.0D;
		} catch (EmptyStackException e)
		{
		}return 0.0D;
	}

	public static long startTimer()
	{
		return shared.start();
	}

	public static double stopTimer(TimeUnit unit)
	{
		return shared.stop(unit);
	}
}
