/*
 * Collects analysis tasks, each an index name plus an hour stamp cut down to the start of the
 * first configured period, into an ordered, de-duplicated set that is mirrored line by line in a
 * wait-queue file. A polling loop or buildImmediate moves the whole set into one batch once the
 * workers and the merge thread are idle; the wait file is renamed to the running file at that
 * moment. Controller splits the batch into bundles for a fixed thread pool, and the bundle that
 * ends last passes the whole batch to the single TaskMerge thread, which deletes the running file
 * after a successful merge. On construction both files are read back and rewritten as one wait
 * file, so work that was queued or running before a stop is queued again. Tasks whose analysis or
 * merge fails are added back through addTask.
 */
package com.syrovia.trend.anaysis;

import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.service.ServiceProvider;
import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.trend.util.FileUtils;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.trend.util.TrendConst.PERIOD;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 분석 작업 오케스트레이션 클래스. 분석 작업의 병렬화를 위해서 Task를 분리하여 처리를 담당한다.
 * <T>주의: 해당 클래스는 singletone으로 운영되므로, 여러번 instance를 호출되어도 동일한 instance를 호출 되도록 한다.<T>
 */
public class ScheduleAnalysisManager {
	/**
	 * Singleton instance, created once by getInstance under the class lock.
	 */
	private static ScheduleAnalysisManager manager;
	
	/**
	 * RUNNING while pool threads are active or bundles are still outstanding; the merge thread is
	 * checked separately by isRunningTask.
	 */
	public static enum MakeTaskState{
		RUNNING
		, NOTHING;
	}
	
	
	
	/**
	 * One unit of work. The TreeSets order it by index and then by date, so each bundle holds a
	 * contiguous run of one index's dates. compareTo reads both fields, so neither may be null
	 * once the item is in a TreeSet.
	 */
	class TaskParam implements Comparable<TaskParam>{
		private String date;
		private String indexName;
		
		public TaskParam(String d, String idxName) {
			date = d;
			indexName = idxName;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((date == null) ? 0 : date.hashCode());
			result = prime * result
					+ ((indexName == null) ? 0 : indexName.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof TaskParam))
				return false;
			TaskParam other = (TaskParam) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (date == null) {
				if (other.date != null)
					return false;
			} else if (!date.equals(other.date))
				return false;
			if (indexName == null) {
				if (other.indexName != null)
					return false;
			} else if (!indexName.equals(other.indexName))
				return false;
			return true;
		}
		private ScheduleAnalysisManager getOuterType() {
			return ScheduleAnalysisManager.this;
		}
		@Override
		public int compareTo(TaskParam comparTarget) {
			int compar = indexName.compareTo(comparTarget.indexName);
			if(compar != 0) return compar;
			return date.compareTo(comparTarget.date);
		}
		
		@Override
		public String toString() {
			return date+", "+indexName;
		}
	}
	
	/**
	 * Tasks waiting for the next batch. Its monitor also guards the wait-file writer and the
	 * hand-off to Controller.
	 */
	private TreeSet<TaskParam> taskParamData = new TreeSet<TaskParam>();
	private final Controller taskControler;
	/**
	 * When false, run() keeps sleeping without dispatching; buildImmediate can still start a
	 * batch.
	 */
	private volatile boolean RunningScheduler = true;
	/**
	 * Sorted by enum order in getUsePeriod. The first element sets the date granularity of tasks
	 * and the worker period; merge receives the whole list.
	 */
	private List<PERIOD> periodTaskList;
	/**
	 * Created by a field initializer, so the writer for the wait file is open before the
	 * constructor body loads the queue.
	 */
	private QueueFileController queueFile = new QueueFileController();
	
	
	public void setRunningScheduler(boolean RunningScheduler) {
		this.RunningScheduler=RunningScheduler;
	}
	
	public boolean buildImmediate() {
		// Under the queue lock, so of callers at the same time only the one that starts the run
		// gets true.
		synchronized(taskParamData){
			boolean running = isRunningTask();
			if(running) return false;
			// A polling time of 0 only changes the log message to the immediate form.
			analysis(0);
			return true;
		}
	}
	
	/**
	 * Both files are loaded and merged into the set first; sync then deletes them and writes the
	 * de-duplicated set back as the wait file alone.
	 */
	private ScheduleAnalysisManager(List<TrendConst.PERIOD> periodTaskList, int taskDivision, int maxThead){
		this.periodTaskList = periodTaskList;
		// The Controller constructor already starts the merge thread; the Controller thread itself
		// waits for run().
		taskControler = new Controller(taskDivision, maxThead);
		
		Collection<TaskParam> taskList = queueFile.loadQueue();
		taskParamData.addAll(taskList);	
		queueFile.sync(taskParamData);
		// Called at construction for its effect; the returned instance is discarded.
		ServiceProvider.getInstance();
	}
	
	public static synchronized ScheduleAnalysisManager getInstance(){
		if(manager == null){
			manager = new ScheduleAnalysisManager(
					getUsePeriod(IN2TrendProperties.mPeriodTaskList)
					, IN2TrendProperties.mWorkDivision
					, IN2TrendProperties.mWorkThreadMax
			);
		}
		return manager;
	}
	
	/**
	 * A null value returns silently, and a value not in yyyyMMddHH form is logged and dropped. Two
	 * stamps that normalize to the same period start for one index become a single task, and only
	 * a new task is appended to the file.
	 */
	public void addTask(String timeValue, String indexName){
		if(timeValue == null) return;
		boolean check = DateTimeUtil.isDatePatten(timeValue, "yyyyMMddHH");
		if(!check){
			LogUtil.log(LogUtil.WARN
					, "'"+timeValue+"' not match date patten(yyyyMMddHH)");
			return;
		}
		
		String dateString = converTaskDateByPeriod(timeValue);
		synchronized(taskParamData){
			TaskParam taskItem = new TaskParam(dateString, indexName);
			if(!taskParamData.contains(taskItem)) {
				taskParamData.add(taskItem);
				queueFile.appendQueue(taskItem);
			}
		}
	}
	
	/**
	 * Each value is checked on its own, so invalid entries are skipped without stopping the rest.
	 */
	public void addTask(Collection<String> timeValue, String indexName){
		for(String t : timeValue){
			addTask(t, indexName);
		}
	}
	
	
	public boolean isNothingTask() {
		synchronized(taskParamData){
			return taskParamData.size() == 0 && getMakeTaskState() == MakeTaskState.NOTHING
					&& !taskControler.taskMerge.isTaskRunning();
		}
	}
	
	/**
	 * Only periodTaskList.get(0) is used. Any period without a branch here, WEEKLY included,
	 * returns the stamp unchanged.
	 */
	private String converTaskDateByPeriod(String timeValue) {
		PERIOD period = periodTaskList.get(0); 
		if(period == PERIOD.HOURLY)
			return timeValue;
		
		Calendar orgDate = DateTimeUtil.getCalendar(timeValue, "yyyyMMddHH");
		
		if(period == PERIOD.DAILY){
			return DateTimeUtil.getFormatString(orgDate, "yyyyMMdd00");
		} 
		
		if(period == PERIOD.MONTHLY){
			return DateTimeUtil.getFormatString(orgDate, "yyyyMM0100");
		}

		if(period == PERIOD.QUARTERLY){
			int year = orgDate.get(Calendar.YEAR);
			// Calendar months are 0-based, so 1 is added to get 1..12.
			int month = orgDate.get(Calendar.MONTH) + 1;//0~11
			month = caluStartMonth(month, 3);
			return String.format("%04d%02d0100", year, month);
		}
		
		if(period == PERIOD.HALFYEARLY){
			int year = orgDate.get(Calendar.YEAR);
			int month = orgDate.get(Calendar.MONTH) + 1;//0~11
			month = caluStartMonth(month, 6);
			return String.format("%04d%02d0100", year, month);
		}
		
		if(period == PERIOD.YEARLY){
			return DateTimeUtil.getFormatString(orgDate, "yyyy010100");
		}
		
		return timeValue;
	}
	
	/**
	 * Start month of the block of mod months that contains month. Month 8 with mod 3: ceil(8/3)=3,
	 * (3-1)*3+1=7. With mod 6: ceil(8/6)=2, giving 7. Month 6 with mod 6: ceil(1)=1, giving 1.
	 */
	private int caluStartMonth(int month, int mod){
		int upper = (int)Math.ceil((double)month/mod);
		return (upper-1) * mod + 1; 
	}
	
	public void addTask(Date date, String indexName){
		String dateString = DateTimeUtil.getFormatString(date, "yyyyMMddHH");
		addTask(dateString, indexName);
	}
	
	/**
	 * Counts TaskWorkers waiting in the pool's queue, not bundles still held in
	 * Controller.taskQueue.
	 */
	public int getWorkTaskWaitSize(){
		return taskControler.taskExecutor.getQueue().size();
	}
	
	public int getMergeTaskWaitSize(){
		return taskControler.taskMerge.mergeTaskQueue.size();
	}
	
	public MakeTaskState getMakeTaskState(){
		// runningBundle counts bundles from setTaskData until each worker ends, so the state is
		// RUNNING even before the Controller thread has handed the bundles to the pool.
		if(taskControler.taskExecutor.getActiveCount() != 0 || taskControler.runningBundle != 0)
			return MakeTaskState.RUNNING;
		return MakeTaskState.NOTHING;
	}
	
	/**
	 * Blocks the caller for good. pollingTime is in milliseconds for sleep and is logged divided
	 * by 1000 as seconds.
	 */
	public void run(int pollingTime){
		taskControler.start();
		while(true){
			if(RunningScheduler){
				analysis(pollingTime);				
			}
			
			try {
				Thread.sleep(pollingTime);
			} catch (InterruptedException e) {
				// An interruption is only logged; the loop sleeps again on the next pass.
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			}		
		}
	}
	
	/**
	 * The first check skips taking the lock while a batch is still running.
	 */
	private void analysis(int pollingTime){
		boolean running = isRunningTask();
		if(!running){
			synchronized(taskParamData){
				// Checked again under the lock, so two callers can't both dispatch a batch.
				if(isRunningTask()) return;
				int size = taskParamData.size();
				int workWait = getWorkTaskWaitSize();
				int mergeWait = getMergeTaskWaitSize();
				String message;
				if(pollingTime == 0){
					message = String.format("Immediate Analysis...(Current Time: %s, Queue Size: %d, Work Wait: %d, Merge Wait: %d"
							, DateTimeUtil.getSysDateTime(), size, workWait, mergeWait);
				} else {
					message = String.format("Queue Check...(Current Time: %s, Queue Size: %d, Work Wait: %d, Merge Wait: %d, Polling Time %d sec"
							, DateTimeUtil.getSysDateTime(), size, workWait, mergeWait, pollingTime/1000);
				}
				LogUtil.log(LogUtil.INFO, message);
				
				if(size != 0){
					// The clone goes to Controller and the original is cleared, so later addTask
					// calls fill a fresh set while the batch runs.
					TreeSet<TaskParam> taskParamDataClone = (TreeSet<TaskParam>)taskParamData.clone();
					// The rename happens together with the clear, so the running file holds the
					// batch and new additions go to a new wait file.
					queueFile.moveToQueueRunning();
					taskParamData.clear();
					taskControler.setTaskData(taskParamDataClone);
				}
			}
		}
	}
	
	/**
	 * True while any worker or bundle is active, while merge is working, or while a batch waits in
	 * the merge queue.
	 */
	public boolean isRunningTask(){
		if(getMakeTaskState() == MakeTaskState.NOTHING && !taskControler.taskMerge.isTaskRunning()
				) return false;
		return true;
	}
	
	/**
	 * Splits on "/" and matches each token to a constant name with valueOf, which is
	 * case-sensitive. Unknown names are logged and skipped. The TreeSet removes duplicates and
	 * sorts by ordinal, and input with no valid token gives an empty list.
	 */
	private static List<TrendConst.PERIOD> getUsePeriod(String periodListStr){
		String[] token = periodListStr.split("/");
		TreeSet<TrendConst.PERIOD> sort = new TreeSet<>();
		
		for(String t : token){
			try {
				sort.add(TrendConst.PERIOD.valueOf(t));
			} catch (Exception e) {
				LogUtil.log(LogUtil.WARN
						, "'"+t+"' No Match to PERIOD Type.");
			}
		}
		
		// WEEKLY without HOURLY or DAILY gets DAILY added as well.
		if(sort.contains(TrendConst.PERIOD.WEEKLY)
				&& !sort.contains(TrendConst.PERIOD.HOURLY)
				&& !sort.contains(TrendConst.PERIOD.DAILY)
		){
			sort.add(TrendConst.PERIOD.DAILY);
		}
		
		List<TrendConst.PERIOD> rtnValue = new ArrayList<>();
		rtnValue.addAll(sort);
		
		return rtnValue;
	} 
	
	public class Controller extends Thread{
		private final int taskDivisionSize;
		private final ThreadPoolExecutor taskExecutor;
		/**
		 * The whole batch, kept so fireTaskEnd can pass it to merge after the last bundle ends.
		 */
		private TreeSet<TaskParam> taskData;
		private final BlockingQueue<TreeSet<TaskParam>> taskQueue;
		private final TaskMerge taskMerge;
		/**
		 * Decremented only inside the synchronized fireTaskEnd; volatile lets getMakeTaskState
		 * read it from other threads.
		 */
		private volatile int runningBundle = 0;

		private Controller(int taskDeiv, int maxThead){
			taskDivisionSize = taskDeiv; 
			taskQueue = new LinkedBlockingQueue<>();
			taskMerge = new TaskMerge(periodTaskList);
			taskMerge.start();
			
			taskExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(maxThead);
		}
		
		private void setTaskData(TreeSet<TaskParam> taskParamData) {
			this.taskData = taskParamData;
			
			// Needs a non-empty set, which analysis checks first. Ten tasks with a division of 4:
			// bundleSize = ceil(2.5) = 3, and runningBundle = ceil(10/3) = 4, matching the bundles
			// 3, 3, 3 and 1 that the loop builds. Five tasks give bundleSize 2 and 3 bundles,
			// fewer than the division.
			int bundleSize = (int)Math.ceil((double)taskParamData.size() / this.taskDivisionSize);
			// Set before any bundle is queued, so an early-ending worker cannot bring the count to
			// zero while bundles remain.
			runningBundle = (int)Math.ceil((double)taskParamData.size() / bundleSize);
			TreeSet<TaskParam> taskBundle = new TreeSet<>();
			for(TaskParam t : taskParamData){
				taskBundle.add(t);
				if(taskBundle.size() == bundleSize){
					taskQueue.add(taskBundle);
					taskBundle = new TreeSet<>();
				}
			}
			
			if(taskBundle.size() != 0)
				taskQueue.add(taskBundle);
		}
		
		@Override
		public void run() {
			try {
				while(true){
					// Blocks until a bundle arrives. Each bundle becomes one TaskWorker in the
					// pool's unbounded queue.
					TreeSet<TaskParam> taskBundle = taskQueue.take();
					TaskWorker work = new TaskWorker();
					work.setTask(taskBundle, periodTaskList.get(0));
					this.taskExecutor.execute(work);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private synchronized void fireTaskEnd(){
			// This runs in the worker's finally block. The bundle that ends last hands the whole
			// batch (taskData), not just this bundle, to the merge thread.
			if(--runningBundle == 0){
				this.taskMerge.addTask(taskData);
			}
		}
		
		private class TaskWorker implements Runnable{
			private TreeSet<TaskParam> taskWorkData;
			private PERIOD period;
			private String taskName;
			
			private void setTask(TreeSet<TaskParam> taskParamData, PERIOD period) {
				this.taskWorkData = taskParamData;
				this.period = period;
				
				// Bundles are never empty, so first() and last() exist; they only name the worker
				// in logs.
				TaskParam first = taskParamData.first();
				TaskParam last = taskParamData.last();
				this.taskName = String.format("TaskWorker(%,d) %s-%s"
							, taskParamData.size()
							, first.indexName+"["+first.date+"]"
							, last.indexName+"["+last.date+"]"
				);
			}
			
			@Override
			public void run() {
				LogUtil.log(LogUtil.INFO, "["+taskName+"] Start.");
				try{
					// Regrouped as index name to set of dates, the form runTaskWork takes.
					Map<String, Set<String>> analysisKeyData = extractIndexAndDate(taskWorkData);
					AbstractAnalysisManager analysisManager = ServiceProvider.getInstance().getAnalysisManager();
					
					int analysisCount = analysisManager.runTaskWork(analysisKeyData, period);
					LogUtil.log(LogUtil.INFO, "["+taskName+"] End. Insert Document: "+analysisCount);
				}catch(IOException e){
					LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
					// A bundle whose analysis could not read or write is queued again, so the next run analyses it.
					requeue(taskWorkData);
				} finally {
					fireTaskEnd();
				}
			}
		}
		
		/**
		 * One thread merges whole batches. add() on the bounded queue throws IllegalStateException
		 * when all 100 places are taken.
		 */
		private class TaskMerge extends Thread{
			private static final int MAX_QUEUE_SIZE = 100;
			private final List<TrendConst.PERIOD> periodTaskList;
			private BlockingQueue<TreeSet<TaskParam>> mergeTaskQueue = new LinkedBlockingQueue<>(MAX_QUEUE_SIZE);
			/**
			 * Covers the window in which a batch has been taken off the queue but is not yet
			 * merged.
			 */
			private volatile boolean run = false;
			
			private TaskMerge(List<TrendConst.PERIOD> periodTaskList) {
				super.setName("[TaskMerge Thread]");
				this.periodTaskList = periodTaskList;
			}
			
			private void addTask(TreeSet<TaskParam> taskData){
				// Set before the batch is queued, so isTaskRunning sees either the flag or the
				// queued batch.
				run = true;
				mergeTaskQueue.add(taskData);
			}

			public boolean isTaskRunning(){
				if(run || mergeTaskQueue.size() != 0)
					return true; 
				return false;
				
			}
			
			@Override
			public void run() {
				while(true){
					TreeSet<TaskParam> taskData = null;
					try {
						taskData = mergeTaskQueue.take();
						// The flag, set already by addTask, covers the time between take() removing
						// the batch and merge() finishing. Without it isTaskRunning would report idle.
						run = true;
						
						merge(taskData);
						
					} catch (Exception e) {
						LogUtil.log(LogUtil.ERROR
								, this.getName()+" error \n"+LogUtil.getTrace(e));
						// The batch goes back to the wait queue before the running file is removed,
						// so the next run analyses and merges it again.
						if(taskData != null){
							requeue(taskData);
							queueFile.deleteRunningQueue();
						}
					} finally{
						run = false;
					}
				}
			} 
			
			/**
			 * first and last come from the TreeSet order and serve only the log range.
			 */
			private void merge(TreeSet<TaskParam> taskData) throws Exception{
				TaskParam first = taskData.first();
				TaskParam last = taskData.last();
				String taskRange = first.indexName+"["+first.date+"]"+"-"
						+last.indexName+"["+last.date+"]";
				
				LogUtil.log(LogUtil.INFO, "[Merge "+taskRange+"]"+" Start.");
				Map<String, Set<String>> analysisData = extractIndexAndDate(taskData);
				AbstractAnalysisManager analysisManager = ServiceProvider.getInstance().getAnalysisManager();
				int analysisCount = analysisManager.runMerge(analysisData, this.periodTaskList);
				LogUtil.log(LogUtil.INFO, "[Merge "+taskRange+"] End. Insert Document: "+analysisCount);
				// This is reached only when runMerge returns normally. On an exception run() queues
				// the batch again; should the server stop first, the running file stays, and the
				// constructor re-queues its items on the next start.
				queueFile.deleteRunningQueue();
			}
		}
	}
	
	/**
	 * Dates are already normalized, and normalizing again gives the same value for every handled
	 * period (a quarter start month 7 stays 7). Items still pending are not added twice, and new
	 * ones are written to the wait file.
	 */
	private void requeue(TreeSet<TaskParam> taskParamData){
		for(TaskParam t : taskParamData){
			addTask(t.date, t.indexName);
		}
	}
	
	/**
	 * Result order is that of HashMap, not that of the TreeSet.
	 */
	private Map<String, Set<String>> extractIndexAndDate(TreeSet<TaskParam> taskParamData){
		Map<String, Set<String>> indexAndDate = new HashMap<>();
		for(TaskParam t : taskParamData){
			Set<String> date = indexAndDate.get(t.indexName);
			if(date==null){
				date = new HashSet<>();
				indexAndDate.put(t.indexName, date);
			}
			date.add(t.date);
		}
		
		return indexAndDate;
	}

	/**
	 * Each task is one "date:indexName" line. queue.wait holds pending tasks, and queue.running
	 * holds the batch being analysed or merged.
	 */
	class QueueFileController {
		private FileWriter waitQueueWriter = null;
		private final File WAIT_QUEUE = new File(IN2TrendProperties.mIndexBaseDir, "queue.wait");
		private final File RUNNING_QUEUE = new File(IN2TrendProperties.mIndexBaseDir, "queue.running");
		
		private QueueFileController(){
			openQueueWriter();
		}
		
		/**
		 * The writer is closed before the deletes and reopened afterwards, so appends go to the
		 * new, empty wait file.
		 */
		private void sync(TreeSet<TaskParam> taskQueue) {
			closeQueueWriter();
			
			WAIT_QUEUE.delete();
			RUNNING_QUEUE.delete();
			
			openQueueWriter();
			for(TaskParam p : taskQueue){
				appendQueue(p);
			}
			
			LogUtil.log(LogUtil.INFO, "Sync Queue Item : "+taskQueue.size());
		}
		
		/**
		 * The running file's lines are added after the wait file's. Lines that do not split on ":"
		 * into exactly two parts are skipped, and the HashSet removes duplicate lines. A read
		 * error is logged and keeps whatever was read before it.
		 */
		private Collection<TaskParam> loadQueue(){
			List<String> queue = new ArrayList<>();
			
			try {
				if(WAIT_QUEUE.exists()) queue = FileUtils.readLines(WAIT_QUEUE);
				if(RUNNING_QUEUE.exists()){
					List<String> temp = FileUtils.readLines(RUNNING_QUEUE);
					queue.addAll(temp);
				}
			} catch (IOException e) {
				LogUtil.log(LogUtil.WARN, "loadQueue error: "+e.getMessage());
			}

			Set<TaskParam> taskQueue = new HashSet<>();
			for(String s : queue){
				String[] tk = s.split(":");
				if(tk.length != 2) continue;
				
				taskQueue.add(new TaskParam(tk[0], tk[1]));
			}
			LogUtil.log(LogUtil.INFO, "Load Queue Item : "+taskQueue.size());
			
			return taskQueue;
		}
		
		private void openQueueWriter(){
			try {
				// Append mode keeps lines already in the file.
				waitQueueWriter = new FileWriter(WAIT_QUEUE, true);
			} catch (IOException e) {
				LogUtil.log(LogUtil.WARN, "openQueueWriter error: "+e.getMessage());
			}			
		}
		
		private void closeQueueWriter(){
			try {
				waitQueueWriter.close();
			} catch (IOException e) {
				LogUtil.log(LogUtil.WARN, "closeQueueWriter error: "+e.getMessage());
			}
		}
		
		private void appendQueue(TaskParam taskItem){
			try {
				waitQueueWriter.append(taskItem.date+":"+taskItem.indexName+"\n");
				// Flushed after each line so the file matches the set after each addition.
				waitQueueWriter.flush();
			} catch (IOException e) {
				LogUtil.log(LogUtil.WARN, "appendQueue error: "+e.getMessage());
			}
		}
		
		private void moveToQueueRunning(){
			// Closed first so everything written is in the file before the rename; reopening
			// creates a new wait file.
			closeQueueWriter();
			WAIT_QUEUE.renameTo(RUNNING_QUEUE);
			openQueueWriter();
		}
		
		private void deleteRunningQueue(){
			RUNNING_QUEUE.delete();
		}
	}
	
}
