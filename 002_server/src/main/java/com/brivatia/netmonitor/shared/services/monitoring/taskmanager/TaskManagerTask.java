/*
 * Carries one scheduled task between server and GWT client. It records what the task does, which
 * check or host it acts on, when it starts and repeats, and how its last run went.
 * TaskManagerService reads and saves lists of these, and every field is set through a setter after
 * the no-argument constructor.
 */
package com.brivatia.netmonitor.shared.services.monitoring.taskmanager;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * A scheduled task (TASKS row); lastMessage is the text of its last run or of its check's state.
 */
public class TaskManagerTask implements IsSerializable {
	private String name;
	/**
	 * action, lastResult and runPeriod map to stored codes as the enums' own comments describe.
	 * All three are null until set.
	 */
	private TaskManagerAction action;
	/**
	 * checkId and hostId are plain ints, so an unset id reads as 0. Nothing in this class tells 0
	 * apart from a real id.
	 */
	private int checkId;
	private int hostId;
	private String checkParameter;
	private boolean enabled;
	private Date startTime;
	private Date lastTime;
	private TaskManagerResult lastResult;
	private TaskManagerPeriod runPeriod;
	/**
	 * These four ints hold repeat numbers alongside runPeriod. This class does not check them
	 * against each other or against the chosen period, and each defaults to 0.
	 */
	private int dayPeriod;
	private int weekPeriod;
	private int daysOfWeek;
	private int monthPeriod;
	/**
	 * Holds the task's hosts as a single String rather than as a list of ids.
	 */
	private String hosts;
	private String lastMessage;

	public TaskManagerTask() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TaskManagerAction getAction() {
		return action;
	}

	public void setAction(TaskManagerAction action) {
		this.action = action;
	}

	public int getCheckId() {
		return checkId;
	}

	public void setCheckId(int checkId) {
		this.checkId = checkId;
	}

	public int getHostId() {
		return hostId;
	}

	public void setHostId(int hostId) {
		this.hostId = hostId;
	}

	public String getCheckParameter() {
		return checkParameter;
	}

	public void setCheckParameter(String checkParameter) {
		this.checkParameter = checkParameter;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public TaskManagerResult getLastResult() {
		return lastResult;
	}

	public void setLastResult(TaskManagerResult lastResult) {
		this.lastResult = lastResult;
	}

	public TaskManagerPeriod getRunPeriod() {
		return runPeriod;
	}

	public void setRunPeriod(TaskManagerPeriod runPeriod) {
		this.runPeriod = runPeriod;
	}

	public int getDayPeriod() {
		return dayPeriod;
	}

	public void setDayPeriod(int dayPeriod) {
		this.dayPeriod = dayPeriod;
	}

	public int getWeekPeriod() {
		return weekPeriod;
	}

	public void setWeekPeriod(int weekPeriod) {
		this.weekPeriod = weekPeriod;
	}

	public int getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(int daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	public int getMonthPeriod() {
		return monthPeriod;
	}

	public void setMonthPeriod(int monthPeriod) {
		this.monthPeriod = monthPeriod;
	}

	public String getHosts() {
		return hosts;
	}

	public void setHosts(String hosts) {
		this.hosts = hosts;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
}
