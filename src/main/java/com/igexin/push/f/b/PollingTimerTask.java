/*
 * Periodic task: each run re-arms itself with the polling interval, then acts only if h, i and j
 * in com.igexin.push.core.g are true, l is false, isNightTime is false and a_2.b() holds.
 * startPolling registers the task once, guarded by started, and then schedules it.
 */
package com.igexin.push.f.b;

import com.igexin.push.config.m_2;
import com.igexin.push.d.b_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PollingTimerTask
		extends h
{
	private long interval = m_2.I;	// 轮询时间间隔
	private AtomicBoolean started = new AtomicBoolean(false);
	
	public PollingTimerTask() {
		super(604800000L);			// 间隔7天
		o = true;
	}

	private void schedule(long interval) {
		a(interval, TimeUnit.MILLISECONDS);
	}

	public static PollingTimerTask getInstance() {
		return f.a;
	}

	@Override
	protected void a() {
		// Runs before the checks, so the next run is queued even when they fail.
		a(interval, TimeUnit.MILLISECONDS);
		boolean isNightTime = com.igexin.push.util.a_2.a(System.currentTimeMillis());
		if (!com.igexin.push.core.g.l && com.igexin.push.core.g.h && com.igexin.push.core.g.i
				&& com.igexin.push.core.g.j && !com.igexin.push.core.g.l && !isNightTime
				&& com.igexin.push.util.a_2.b()) {
			com.igexin.b.a.c.a_2.b("PollingTimerTask|run = true");
			b_2.a().g();
			com.igexin.push.core.g.E = 100L;
			g.g().h();
		}
	}

	@Override
	public int b() {
		return 20160629;
	}

	public void startPolling() {
		if (!started.get()) {
			com.igexin.b.a.b.c.b().a(this, false, true);
			started.set(true);
		}
		schedule(interval);
	}

	public void scheduleWeekly() {
		a(7 * 24 * 60 * 60 * 1000L, TimeUnit.MILLISECONDS);
	}

}
