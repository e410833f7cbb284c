/*
 * Persists download tasks and their byte-range slices in an SQLite database and rebuilds task
 * objects from the stored rows. A single instance from getInstance hands out task ids and writes
 * one task row per createTask. The counter behind those ids is seeded from the largest stored id.
 * Later calls update single columns, slices or whole records by task id. Reads go through
 * queryList, which runs a RowQuery (TaskQuery for tasks, SliceQuery for slices) and maps each
 * cursor row by fixed column index. Enum fields are stored as ordinals or indexes and decoded with
 * matching intTo converters, so both sides must stay in step.
 */
package com.tencent.tkd.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.tencent.tkd.downloader.DetectResult;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadPriority;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadType;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.range.Range;
import com.tencent.tkd.downloader.core.DownloadTask;
import com.tencent.tkd.downloader.core.NetworkPolicy;
import com.tencent.tkd.downloader.core.TaskFactory;
import com.tencent.tkd.downloader.extension.DownloadExtension;
import com.tencent.tkd.downloader.utils.Logger;
import com.tencent.tkd.downloader.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.tencent.tkd.downloader.db.DownloadSliceTable.Columns.RANGE_LEFT;
import static com.tencent.tkd.downloader.db.DownloadSliceTable.Columns.RANGE_RIGHT;
import static com.tencent.tkd.downloader.db.DownloadTable.Columns.*;
import static com.tencent.tkd.downloader.db.DownloadTable.TABLE_NAME;
import static com.tencent.tkd.downloader.utils.StringUtils.stringToMap;
import static com.tencent.tkd.downloader.utils.StringUtils.toSafeString;

/**
 * 下载的持久化数据库存储
 */
final public class DownloadDbStore extends SQLiteOpenHelper implements DownloadStore {

    private static final String TAG = "TKD_DOWN::DownDBStore";
    // 计数器尚未从数据库加载时的标记值
    private static final int BASE_LOCAL_TASK_ID = -1024;
    /**
     * Files shorter than this many bytes, and any single-thread download, get exactly one slice in
     * createSlices.
     */
    private static final long FILE_SIZE_SPLIT_CEIL = 20971520L;
    /**
     * Files at or above FILE_SIZE_SPLIT_CEIL but below this get two slices; files at or above it
     * get three.
     */
    private static final long FILE_SIZE_SEGMENT_CEIL = 52428800L;

    /**
     * Read by createTask and by TaskQuery.mapRow. New and reloaded tasks are both built through
     * taskFactory and then passed through extensionFactory.extend.
     */
    final TaskFactory taskFactory;
    final DownloadExtension extensionFactory;
    private final Context context;
    /**
     * Source of task ids. It holds BASE_LOCAL_TASK_ID until the first createTask seeds it, and
     * after that it only grows through incrementAndGet.
     */
    private AtomicInteger taskIdCounter = new AtomicInteger(BASE_LOCAL_TASK_ID);
    /**
     * An aggregate without GROUP BY yields exactly one row even on an empty table, so the cursor
     * in createTask has a first row whenever this query runs without error.
     */
    private static final String MAX_TASK_ID_QUERY = "SELECT MAX(" + TASK_ID.name + ") FROM " + DownloadTable.TABLE_NAME + ";";

    private static DownloadDbStore instance;
    private DbHandlerThread dbThread;


    /**
     * The arguments are used only by the first call; later calls return the existing instance and
     * ignore them. The class lock keeps two threads from building two helpers over the same
     * database file.
     */
    public static DownloadStore getInstance(Context context, TaskFactory taskFactory, DownloadExtension extensionFactory) {
        synchronized (DownloadDbStore.class) {
            if (instance == null) {
                instance = new DownloadDbStore(context, taskFactory, extensionFactory);
            }
            return instance;
        }
    }

    private DownloadDbStore(Context context, TaskFactory taskFactory, DownloadExtension extensionFactory) {
        // Opens the database file with schema version 1; an existing file with another version
        // goes to onUpgrade or onDowngrade. The application context is kept because this singleton
        // lives as long as the process.
        super(context.getApplicationContext(), "tkd_downloader", null, 1);
        this.context = context.getApplicationContext();
        // A background-priority thread is started as soon as the store is built.
        dbThread = new DbHandlerThread();
        this.taskFactory = taskFactory;
        this.extensionFactory = extensionFactory;
    }

    @Override
    public DownloadTask createTask(DownloadInfo info) {
        // NOTE: 加一个限制，防止重启APP时重置taskIdCounter导致taskId重复
        if (taskIdCounter.get() == BASE_LOCAL_TASK_ID) {
            // reset stays true unless the MAX query returns a row, in which case the counter is
            // seeded from the database.
            boolean reset = true;
            SQLiteDatabase db = getWritableDb();
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(MAX_TASK_ID_QUERY, null);
                    // compareAndSet only replaces the sentinel, so if another thread seeded the
                    // counter first, its value is kept.
                    if (cursor != null && cursor.moveToFirst()) {
                        // 用数据库中现有最大task_id替换原子计数器初始数值
                        taskIdCounter.compareAndSet(BASE_LOCAL_TASK_ID, cursor.getInt(0));
                        reset = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (reset) {
                // Reached when the database is unavailable, the query threw or it returned no row.
                // The first id handed out is then 1000025.
                taskIdCounter.compareAndSet(BASE_LOCAL_TASK_ID, 1000024);
            }
        }
        // incrementAndGet yields the id after the seed; for example, a stored maximum of 1005
        // gives task id 1006. The task is built and extended before its row is written, so the
        // object is returned even if the insert fails.
        DownloadTask task = extensionFactory.extend(taskFactory.createTask(context, this, taskIdCounter.incrementAndGet(), info));
        ContentValues cv = new ContentValues();
        // 1. 下载基本信息
        cv.put(TASK_ID.name, task.getTaskId());
        cv.put(URL.name, task.getUrl());

        // String fields pass through toSafeString before storage. Enum fields below are stored by
        // ordinal and read back in TaskQuery.mapRow with the matching intTo converter, so
        // reordering enum constants changes the meaning of rows already stored.
        cv.put(FILE_NAME.name, toSafeString(task.getFileName()));
        cv.put(FOLDER_PATH.name, toSafeString(task.getFolderPath()));
        cv.put(COOKIE.name, toSafeString(task.getCookie()));
        cv.put(REFERER.name, toSafeString(task.getReferer()));
        cv.put(PKG_NAME.name, toSafeString(task.getPackageName()));
        cv.put(BUSINESS_ID.name, toSafeString(task.getBusinessId()));
        // Priority is stored by its own index rather than its ordinal and is decoded by
        // DownloadPriority.intToPriority.
        cv.put(DOWNLOAD_PRIORITY.name, task.getPriority().getIndex());
        cv.put(FILE_MD5.name, toSafeString(task.getFileMd5()));
        cv.put(NETWORK_POLICY.name, task.getNetworkPolicy().ordinal());
        cv.put(EXTRA.name, toSafeString(task.getExtra()));
        cv.put(FILE_SIZE.name, task.getFileSize());
        cv.put(RETRY_URL.name, StringUtils.toSafeString(task.getRetryUrl()));
        cv.put(TYPE.name, task.getDownloadType().ordinal());

        // 2. 下载状态与进度
        cv.put(STATUS.name, task.getDownloadStatus().ordinal());
        cv.put(DOWNLOAD_SIZE.name, task.getDownloadedSize());
        cv.put(PROGRESS.name, task.getProgress());
        cv.put(PAUSE_REASON.name, task.getPauseReason().ordinal());

        // 3. 错误暂停相关
        DownloadErrorDetail errorDetail = task.getErrorDetail();
        // A missing error is stored as code 0 with an empty message. mapRow creates an error
        // detail only for a non-zero code, so code 0 reads back as no error detail.
        if (errorDetail != null) {
            cv.put(ERROR_CODE.name, errorDetail.errCode);
            cv.put(ERROR_MSG.name, toSafeString(errorDetail.errMsg));
        } else {
            cv.put(ERROR_CODE.name, 0);
            cv.put(ERROR_MSG.name, "");
        }

        // 4. 相关时间
        cv.put(CREATE_TIME.name, task.getCreateTime());
        cv.put(DONE_TIME.name, task.getDoneTime());

        // 5. 服务端返回的信息
        cv.put(REMOTE_FILE_SIZE.name, task.getRemoteFileSize());
        cv.put(REMOTE_MD5.name, toSafeString(task.getRemoteMd5()));
        cv.put(E_TAG.name, toSafeString(task.getEtag()));
        cv.put(UNIQUE_ID.name, toSafeString(task.getUniqueId()));

        // 6. 缓存文件相关
        cv.put(TEMP_FILE_NAME.name, toSafeString(task.getTempFileName()));
        cv.put(DETECT_RESULT.name, task.getDetectResult().ordinal());

        // 7. 跳转后地址
        cv.put(REAL_PATH.name, toSafeString(task.getRealUrl()));

        // 8. 任务当前运行路径
        cv.put(RUN_PATH.name, toSafeString(task.getRunPath()));

        // 9. 阶段与POST请求相关
        cv.put(STAGE.name, task.getStage());
        // The boolean is stored as 1 or 0, and mapRow treats only 1 as true.
        cv.put(IS_POST.name, task.isPostMethod() ? 1 : 0);
        cv.put(POST_DATA.name, toSafeString(task.getPostData()));

        // 10. 摘要与主机
        cv.put(SUMMARY.name, toSafeString(task.getSummary()));
        cv.put(HOST.name, toSafeString(task.getHost()));

        // 11. 扩展字段存储
        cv.put(EXT_MAP.name, StringUtils.mapToString(task.getExtraMap()));

        // The row goes through insertRows, so the insert runs inside a transaction and any
        // exception is printed rather than thrown.
        List<ContentValues> list = new ArrayList<>();
        list.add(cv);
        insertRows(TABLE_NAME, list);
        return task;
    }

    @Override
    public DownloadTask findByUrl(String url) {
        // The URL is bound as a selection argument instead of being spliced into the SQL, so
        // quotes inside it need no escaping.
        final String[] urlArgs = new String[]{url};
        TaskQuery query = new TaskQuery(URL.name + "=?") {
            @Override
            public String[] getSelectionArgs() {
                return urlArgs;
            }
        };
        List<DownloadTask> tasks = queryList(query);
        // TaskQuery orders by creation time descending, so when several rows share the URL the
        // newest is returned; no match gives null.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    @Override
    public List<DownloadTask> getUnfinishedTasks() {
        // Replaces TaskQuery's default descending order, so unfinished tasks come back oldest
        // first.
        final String orderBy = CREATE_TIME.name + " ASC";
        // 1. 只拉取未完成、未失败且非手动暂停的任务
        TaskQuery query = new TaskQuery(
                STATUS.name + "!=" + DownloadStatus.COMPLETE.ordinal() + " AND " +
                        STATUS.name + "!=" + DownloadStatus.FAILED.ordinal() + " AND " +
                        PAUSE_REASON.name + "!=" + PauseReason.MANUAL.ordinal()
        ) {
            @Override
            public String getOrderBy() {
                // 2. 按照任务创建时间升序
                return orderBy;
            }
        };
        return queryList(query);
    }

    @Override
    public List<Range> createSlices(int taskId, long fileLength, boolean singleThread) {
        List<Range> ranges = new LinkedList<>();
        int sliceCount;
        // For example, 30,000,000 bytes falls between the two ceilings and gets 2 slices, and
        // 60,000,000 bytes gets 3.
        if (singleThread || fileLength < FILE_SIZE_SPLIT_CEIL) {
            sliceCount = 1;
        } else if (fileLength < FILE_SIZE_SEGMENT_CEIL) {
            // 2分区
            sliceCount = 2;
        } else {
            // 3分区
            sliceCount = 3;
        }
        long right = 0;
        long left = 0;
        if (sliceCount == 1) {
            // Right edges are inclusive, so one slice covers 0 to fileLength - 1. A zero-length
            // file yields 0 to -1, which SliceQuery.mapRow skips as finished if it is stored.
            right = fileLength - 1;
            ranges.add(new Range(taskId, 0, left, right));
        } else {
            // 上取整
            float uniformSize = (fileLength + sliceCount - 1) / sliceCount;
            // 首片1.01分配
            long firstSegment = (long) (uniformSize + 0.01f * uniformSize);
            // Worked example for 60,000,000 bytes: uniformSize is 60,000,002 / 3 = 20,000,000,
            // because long division happens before the float conversion. firstSegment is then
            // 20,200,000 and otherSegment is (60,000,000 - 20,200,000) / 2 = 19,900,000.
            long left1 = 0;
            // 平分剩余长度
            long otherSegment = (fileLength - firstSegment) / (sliceCount - 1);
            // Continuing the example: slice 0 covers 0 to 20,200,000, slice 1 covers 20,200,001 to
            // 40,100,000, and slice 2 covers 40,100,001 to 59,999,999. The last slice always ends
            // at fileLength - 1 whatever the rounding.
            for (int i = 0; i < sliceCount; i++) {
                if (i == 0) {
                    right = left1 + firstSegment;
                } else if (i == sliceCount - 1) {
                    // 最后一片，赋值后退出循环
                    right = fileLength - 1;
                } else {
                    // Middle slices extend the previous right edge by otherSegment; this branch
                    // runs only when sliceCount is 3.
                    right += otherSegment;
                }
                ranges.add(new Range(taskId, i, left1, right));
                // 所有分片连续
                left1 = right + 1;
            }
        }
        // The ranges are only returned, not written; replaceSlices is the method that stores a
        // slice list.
        return ranges;
    }

    @Override
    public void deleteSlices(int taskId) {
        // Removes every slice row of the task. The id is an int, so concatenating it into the
        // WHERE clause gives a plain numeric comparison.
        String where = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
        deleteRows(DownloadSliceTable.TABLE_NAME, where);
    }

    @Override
    public void updateSlice(int taskId, Range range) {
        // Matches the row by task id and by range.threadId, which replaceSlices stores as
        // SLICE_INDEX. If no such row exists, nothing is updated and no row is created.
        String where = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId + " AND " +
                DownloadSliceTable.Columns.SLICE_INDEX.name + "=" + range.threadId;
        ContentValues cv = new ContentValues();
        cv.put(RANGE_LEFT.name, range.start);
        cv.put(RANGE_RIGHT.name, range.end);
        updateRows(DownloadSliceTable.TABLE_NAME, cv, where);

    }

    @Override
    public void updateColumn(int taskId, ColumnType columnType, String column, Object value) {
        // value must be boxed to match columnType: Integer for INT, Long for LONG, String for
        // STRING. The casts run before updateRows and outside its try block, so a mismatch throws
        // ClassCastException to the caller.
        ContentValues cv = new ContentValues(1);
        if (columnType == ColumnType.INT) {
            cv.put(column, ((Integer) value).intValue());
        } else if (columnType == ColumnType.LONG) {
            cv.put(column, ((Long) value).longValue());
        } else if (columnType == ColumnType.STRING) {
            cv.put(column, (String) value);
        }
        // Always targets the task table, so column must name a DownloadTable column.
        String where = DownloadTable.Columns.TASK_ID.name + "=" + taskId;
        updateRows(DownloadTable.TABLE_NAME, cv, where);
    }

    @Override
    public void replaceSlices(int taskId, List<Range> ranges) {
        // 1. 删除原有的分片
        // 2. 把新的分片插入

        // 删除
        String where = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
        // Deleting first keeps old slice indexes from lingering beside the new ones. An empty list
        // leaves the task with no slices, because insertRows returns early.
        deleteRows(DownloadSliceTable.TABLE_NAME, where);

        // 插入
        List<ContentValues> list = new ArrayList<>();
        for (Range range : ranges) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(DownloadSliceTable.Columns.TASK_ID.name, taskId);
            contentValues.put(DownloadSliceTable.Columns.SLICE_INDEX.name, range.threadId);
            contentValues.put(RANGE_LEFT.name, range.start);
            contentValues.put(RANGE_RIGHT.name, range.end);
            list.add(contentValues);
        }
        // All new slice rows are inserted inside the single transaction that insertRows opens.
        insertRows(DownloadSliceTable.TABLE_NAME, list);
    }

    @Override
    public List<DownloadTask> getAllTasks() {
        // 1. 拉取全部未删除的任务
        TaskQuery query = new TaskQuery(
                STATUS.name + "!=" + DownloadStatus.DELETE.ordinal()
        );
        return queryList(query);
    }

    @Override
    public List<Range> getSlices(int taskId) {
        // There is no ORDER BY, and SliceQuery.mapRow drops finished slices, so the list holds
        // only slices with bytes left.
        SliceQuery query = new SliceQuery(DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId);
        return queryList(query);
    }

    @Override
    public void deleteTask(int taskId) {
        String where = TASK_ID.name + "=" + taskId;
        // Deletes the task row first, then its slice rows; each delete reports failure only by
        // printing it.
        deleteRows(TABLE_NAME, where);
        deleteSlices(taskId);
    }

    @Override
    public void resetTaskRecord(int taskId) {
        // Back to a new task: no progress, no error, no slices, so the next run detects again.
        ContentValues cv = new ContentValues();
        cv.put(STATUS.name, DownloadStatus.NONE.ordinal());
        cv.put(PAUSE_REASON.name, PauseReason.NONE.ordinal());
        cv.put(DOWNLOAD_SIZE.name, 0L);
        cv.put(PROGRESS.name, 0);
        cv.put(ERROR_CODE.name, 0);
        cv.put(ERROR_MSG.name, "");
        // Unlike the shared helpers, db.update is called here without a try block, so an exception
        // from it reaches the caller and deleteSlices is not run.
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            db.update(TABLE_NAME, cv, TASK_ID.name + "=?", new String[]{String.valueOf(taskId)});
        }
        deleteSlices(taskId);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.log(TAG, "[CREATE_DB]");
        Logger.log(TAG, "createNewDownloadTable");
        // Runs only when the database file is first created, making the three tables on the same
        // connection.
        DownloadSliceTable.createTable(sqLiteDatabase);
        DownloadTable.createTable(sqLiteDatabase);
        DownloadExtTable.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only logs, leaving the existing schema unchanged.
        Logger.log(TAG, "[UPDATE_DB] called with: db = [" + sqLiteDatabase + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws;
        // the existing tables are left as they are.
        Logger.log(TAG, "[DOWN_DB] called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
    }

    /**
     * Returns the number of deleted rows, or 0 when the database is unavailable or the delete
     * threw, so a 0 does not distinguish failure from no match.
     */
    private int deleteRows(String table, String selection) {
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return 0;
        }
        try {
            return db.delete(table, selection, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same contract as deleteRows: the number of rows changed, or 0 when there is no database, no
     * match or an exception.
     */
    private long updateRows(String table, ContentValues cv, String where) {
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return 0;
        }
        try {
            return db.update(table, cv, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Inserts every non-null value in one transaction and returns how many insert calls were made.
     * SQLiteDatabase.insert signals an error by returning -1 rather than throwing, so the count is
     * of attempts, not confirmed rows.
     */
    private long insertRows(String table, List<ContentValues> list) {
        int rst = 0;
        if (list.isEmpty()) {
            return rst;
        }
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return rst;
        }
        try {
            // If beginTransaction throws, the inserts still run without a transaction, and
            // endTransactionSafely absorbs the error that endTransaction then raises.
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            for (ContentValues v : list) {
                if (v == null) {
                    continue;
                }
                db.insert(table, null, v);
                rst++;
            }
            // Reached only when no insert threw; otherwise endTransaction in the finally block
            // rolls back every insert made in this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionSafely(db);
        }
        return rst;
    }

    /**
     * Keeps an exception from endTransaction, such as when no transaction is open, from escaping
     * the caller's finally block.
     */
    private static void endTransactionSafely(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when the database cannot be opened, and every caller in
     * this class checks for null before using it.
     */
    private SQLiteDatabase getWritableDb() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Runs the query's table, selection, arguments and order, passes each row to mapRow and keeps
     * the non-null results. The projection is null, so all columns come back in table order and
     * the fixed Columns indexes used by mapRow must match that order. On an exception, the rows
     * mapped so far are returned.
     */
    private <T> List<T> queryList(RowQuery<T> s) {
        List<T> l = new ArrayList<>();
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return l;
        }
        Cursor cr = null;
        try {
            cr = db.query(s.getTable(), null, s.getSelection(), s.getSelectionArgs(), null, null, s.getOrderBy());
            if (cr != null) {
                while (cr.moveToNext()) {
                    T t = s.mapRow(cr);
                    if (t != null) {
                        l.add(t);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return l;
    }

    /**
     * Holds a fixed table and selection for queryList. Subclasses supply the arguments, the row
     * mapping and optionally an order; a null order means no ORDER BY.
     */
    abstract static class Query<R> implements RowQuery<R> {

        private String selection;
        private String table;

        Query(String selection, String table) {
            this.selection = selection;
            this.table = table;
        }

        @Override
        public final String getTable() {
            return table;
        }

        @Override
        public final String getSelection() {
            return selection;
        }

        @Override
        public String getOrderBy() {
            return null;
        }
    }

    /**
     * Non-static so mapRow can reach the outer store's taskFactory and extensionFactory.
     * selectionArgs is null, so the selection must have no ? placeholders unless getSelectionArgs
     * is overridden, as findByUrl does.
     */
    class TaskQuery extends Query<DownloadTask> {
        String[] selectionArgs = null;

        TaskQuery(String selection) {
            super(selection, DownloadTable.TABLE_NAME);
        }

        @Override
        public String getOrderBy() {
            // The default order is newest first; getUnfinishedTasks overrides it.
            return CREATE_TIME.name + " DESC";
        }

        @Override
        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        /**
         * Rebuilds a task from one row: the id and URL go to taskFactory.newTaskBuilder, every
         * other column is copied onto the builder, and the result passes through
         * extensionFactory.extend, as new tasks do in createTask.
         */
        @Override
        public DownloadTask mapRow(Cursor r) {
            DownloadDbStore owner = DownloadDbStore.this;
            DownloadType downloadType;
            DownloadTask.DownloadTaskBuilder builder;
            if (r == null) {
                return null;
            } else {
                int taskId = r.getInt(TASK_ID.index);
                String url = r.getString(URL.index);
                builder = owner.taskFactory.newTaskBuilder(owner, taskId, url);
                downloadType = DownloadType.intToDownloadType(r.getInt(TYPE.index));
            }
            builder.fileName = r.getString(FILE_NAME.index);
            builder.folderPath = r.getString(FOLDER_PATH.index);
            builder.cookie = r.getString(COOKIE.index);
            builder.referer = r.getString(REFERER.index);
            builder.packageName = r.getString(PKG_NAME.index);
            builder.businessId = r.getString(BUSINESS_ID.index);
            builder.priority = DownloadPriority.intToPriority(r.getInt(DOWNLOAD_PRIORITY.index));
            builder.fileMd5 = r.getString(FILE_MD5.index);
            builder.extra = r.getString(EXTRA.index);
            builder.fileSize = r.getLong(FILE_SIZE.index);
            builder.retryUrl = r.getString(RETRY_URL.index);
            builder.networkPolicy = NetworkPolicy.intToNetworkPolicy(r.getInt(NETWORK_POLICY.index));
            builder.downloadType = downloadType;
            builder.downloadStatus = DownloadStatus.intToStatus(r.getInt(STATUS.index));
            builder.downloadedSize = r.getLong(DOWNLOAD_SIZE.index);
            builder.progress = r.getInt(PROGRESS.index);
            builder.pauseReason = PauseReason.intToPauseReason(r.getInt(PAUSE_REASON.index));
            // Code 0 means no error, matching how createTask stores a null error detail.
            int errorCode = r.getInt(ERROR_CODE.index);
            if (errorCode != 0) {
                builder.errorDetail = new DownloadErrorDetail(errorCode, r.getString(ERROR_MSG.index));
            }
            builder.createTime = r.getLong(CREATE_TIME.index);
            builder.doneTime = r.getLong(DONE_TIME.index);
            builder.remoteFileSize = r.getLong(REMOTE_FILE_SIZE.index);
            builder.remoteMd5 = r.getString(REMOTE_MD5.index);
            builder.etag = r.getString(E_TAG.index);
            builder.uniqueId = r.getString(UNIQUE_ID.index);
            builder.tempFileName = r.getString(TEMP_FILE_NAME.index);
            builder.detectResult = DetectResult.intToDetectResult(r.getInt(DETECT_RESULT.index));
            builder.realUrl = r.getString(REAL_PATH.index);
            builder.runPath = r.getString(RUN_PATH.index);

            builder.stage = r.getInt(STAGE.index);
            // Only 1 counts as a POST request; any other stored value reads as false.
            builder.postMethod = r.getInt(IS_POST.index) == 1;
            builder.postData = r.getString(POST_DATA.index);
            builder.summary = r.getString(SUMMARY.index);
            builder.host = r.getString(HOST.index);
            // 扩展字段
            builder.extraMap = stringToMap(r.getString(EXT_MAP.index));

            return owner.extensionFactory.extend(builder.build());
        }
    }

    /**
     * Reads slice rows. getSelectionArgs returns null, so the selection must carry literal values,
     * as getSlices does with the task id.
     */
    final class SliceQuery extends Query<Range> {
        SliceQuery(String selection) {
            super(selection, DownloadSliceTable.TABLE_NAME);
        }

        @Override
        public String[] getSelectionArgs() {
            return null;
        }

        @Override
        public Range mapRow(Cursor r) {
            long left = r.getLong(RANGE_LEFT.index);
            long right = r.getLong(RANGE_RIGHT.index);
            // A slice whose left edge has passed its (inclusive) right edge is done and is not
            // returned.
            if (left > right) {
                return null;
            }
            // The SLICE_INDEX column becomes the Range's threadId, the same field that
            // replaceSlices and updateSlice write it from.
            return new Range(r.getInt(DownloadSliceTable.Columns.TASK_ID.index),
                    r.getInt(DownloadSliceTable.Columns.SLICE_INDEX.index), left, right);
        }
    }

    /**
     * A background-priority HandlerThread that starts itself inside its constructor.
     */
    static final class DbHandlerThread extends HandlerThread {
        private Handler handler;

        DbHandlerThread() {
            super("down_db", Process.THREAD_PRIORITY_BACKGROUND);
            start();
            // getLooper waits until the started thread has prepared its looper, so the Handler is
            // bound to this thread.
            handler = new Handler(getLooper());
        }
    }
}
