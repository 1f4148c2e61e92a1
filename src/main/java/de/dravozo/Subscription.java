package de.dravozo;

import java.util.Calendar;
import java.util.Date;

/**
 * One listener's subscription to a url with its interval in milliseconds and time of last
 * delivered update.
 */
public class Subscription
{
	/*
	 * Subtracted from the interval when checking whether an update is due.
	 */
	private static final long LATENCY = 150L;

	private Subscription()
	{
		super();
	}

	public Subscription(String url, int interval, DataListener dataListener,
			boolean global)
	{
		super();
		this.url = url;
		this.interval = interval;
		this.global = global;
		this.dataListener = dataListener;
		Calendar calendar = Calendar.getInstance();
		// Starting two intervals in the past makes the first needsUpdate true at once; for
		// interval 1000 lastUpdate is 2000 ms ago.
		calendar.setTimeInMillis(calendar.getTimeInMillis() - (2 * interval));
		this.lastUpdate = calendar.getTime();
	}

	/**
	 * @return true if the interval minus the latency has passed since the last update
	 */
	public boolean needsUpdate()
	{
		Calendar lastUpdatePlusIntervalMinusLatency = Calendar.getInstance();
		lastUpdatePlusIntervalMinusLatency
				.setTimeInMillis(this.lastUpdate.getTime() + this.interval - LATENCY);
		return (new Date().after(lastUpdatePlusIntervalMinusLatency.getTime()));
	}

	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * @return the interval
	 */
	public int getInterval()
	{
		return interval;
	}

	/**
	 * @param interval the interval to set
	 */
	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	/**
	 * @return the lastUpdate
	 */
	public Date getLastUpdate()
	{
		return lastUpdate;
	}

	/**
	 * @param lastUpdate the lastUpdate to set
	 */
	public void setLastUpdate(Date lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	/**
	 * @return the dataListener
	 */
	public DataListener getDataListener()
	{
		return dataListener;
	}

	/**
	 * @param dataListener the dataListener to set
	 */
	public void setDataListener(DataListener dataListener)
	{
		this.dataListener = dataListener;
	}

	/**
	 * @return the global
	 */
	public boolean isGlobal()
	{
		return global;
	}

	/**
	 * @param global the global to set
	 */
	public void setGlobal(boolean global)
	{
		this.global = global;
	}

	private String url;
	private int interval;
	private Date lastUpdate;
	private boolean global;
	private DataListener dataListener;
}
