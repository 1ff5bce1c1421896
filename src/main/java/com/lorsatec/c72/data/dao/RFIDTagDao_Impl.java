/*
 * Reads and writes rows of the rfid_tags table, converting between table columns and RFIDTag
 * objects. Writes are suspend functions that CoroutinesRoom.execute runs inside a database
 * transaction, while getAllTags returns a Flow that re-runs its query whenever the table changes.
 * The fields hold the insert adapter and three reusable update and delete statements, all built in
 * the constructor and shared by every call. Each database call opens a Sentry child span only when
 * a current span exists, marks it OK only after success and finishes it in a finally block.
 * SendStatus values are stored as text through a pair of converter methods.
 */
package com.lorsatec.c72.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorsatec.c72.data.model.RFIDTag;
import com.lorsatec.c72.data.model.SendStatus;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every public method returns either a Flow or an Object that the Kotlin coroutine machinery
 * treats as a suspend result, with the Continuation argument carrying the caller's coroutine.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RFIDTagDao_Impl implements RFIDTagDao {
  // The database that all statements, queries and transactions run against; the constructor
  // receives it and every other field is built on it.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so an inserted row that conflicts with an existing row on a unique
  // constraint replaces that row instead of failing the insert.
  private final EntityInsertionAdapter<RFIDTag> __insertionAdapterOfRFIDTag;

  // A SharedSQLiteStatement reuses one compiled statement across calls; each acquire must be
  // matched by a release before the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTagStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTags;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTag;

  // Only builds the statement wrappers; no SQL runs here, and the statements are compiled when
  // they are first acquired.
  public RFIDTagDao_Impl(@NonNull RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRFIDTag = new EntityInsertionAdapter<RFIDTag>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `rfid_tags` (`tagId`,`timestamp`,`sendStatus`,`latitude`,`longitude`) VALUES (?,?,?,?,?)";
      }

      // Binds the entity to placeholders 1 to 5 in the column order of the INSERT text; changing
      // either the SQL or this order without the other would write values into the wrong columns.
      @Override
      protected void bind(@NonNull SupportSQLiteStatement statement,
          @NonNull RFIDTag entity) {
        if (entity.getTagId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTagId());
        }
        statement.bindLong(2, entity.getTimestamp());
        // The status must be non-null, because a switch on a null enum throws NullPointerException
        // before any row is written.
        statement.bindString(3, __SendStatus_enumToString(entity.getSendStatus()));
        if (entity.getLatitude() == null) {
          statement.bindNull(4);
        } else {
          // The latitude is a nullable Double that is unboxed here only after the null check, so a
          // missing coordinate is stored as SQL NULL and not as 0.0.
          statement.bindDouble(4, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getLongitude());
        }
      }
    };
    // Placeholder 1 is the new status and placeholder 2 is the tag id, matching the binding order
    // in updateTagStatus.
    this.__preparedStmtOfUpdateTagStatus = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "UPDATE rfid_tags SET sendStatus = ? WHERE tagId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTags = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rfid_tags";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTag = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rfid_tags WHERE tagId = ?";
        return _query;
      }
    };
  }

  // The true argument makes Room run the Callable as a transaction on its write path; the call
  // suspends until the insert finishes and returns Unit.
  @Override
  public Object insertTag(final RFIDTag tag, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Looks up the current Sentry span; when none is active, every span call below is skipped
        // by the null checks.
        final ISpan _sentry_span = Sentry.getSpan();
        final ISpan _sentry_child = (_sentry_span != null ? _sentry_span.startChild("db.sql.room", "com.lorsatec.c72.data.dao.RFIDTagDao") : null);
        final ISpan _sentry_attachTo_thread = _sentry_child;
        // Wraps the insert in an explicit transaction, so a failure rolls it back completely.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRFIDTag.insert(tag);
          // The transaction must be marked successful before endTransaction runs in the finally
          // block; if an exception skips this line, the insert is rolled back and the span
          // finishes without an OK status.
          __db.setTransactionSuccessful();
          if (_sentry_attachTo_thread != null)
              _sentry_attachTo_thread.setStatus(SpanStatus.OK);
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_attachTo_thread != null)
              _sentry_attachTo_thread.finish();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertTags(final List<RFIDTag> tags, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final ISpan _sentry_span = Sentry.getSpan();
        final ISpan _sentry_child = (_sentry_span != null ? _sentry_span.startChild("db.sql.room", "com.lorsatec.c72.data.dao.RFIDTagDao") : null);
        final ISpan _sentry_attachTo_thread = _sentry_child;
        __db.beginTransaction();
        try {
          // The whole list is inserted in one transaction: if any row fails, none of them are
          // kept, and an empty list commits without writing anything.
          __insertionAdapterOfRFIDTag.insert(tags);
          __db.setTransactionSuccessful();
          if (_sentry_attachTo_thread != null)
              _sentry_attachTo_thread.setStatus(SpanStatus.OK);
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_attachTo_thread != null)
              _sentry_attachTo_thread.finish();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateTagStatus(final String tagId, final SendStatus status,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final ISpan _sentry_span = Sentry.getSpan();
        final ISpan _sentry_child = (_sentry_span != null ? _sentry_span.startChild("db.sql.room", "com.lorsatec.c72.data.dao.RFIDTagDao") : null);
        final ISpan _sentry_attachTo_thread = _sentry_child;
        // Arguments are bound before the transaction opens, and the outer finally releases the
        // statement even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTagStatus.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, __SendStatus_enumToString(status));
        _argIndex = 2;
        // A null tagId binds NULL, and because tagId = NULL is never true in SQL, the update then
        // matches no rows.
        if (tagId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tagId);
        }
        try {
          __db.beginTransaction();
          try {
            // The number of changed rows is ignored, so an unknown tag id completes normally
            // without any error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_attachTo_thread != null)
                _sentry_attachTo_thread.setStatus(SpanStatus.OK);
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_attachTo_thread != null)
                _sentry_attachTo_thread.finish();
          }
        } finally {
          // Returns the shared statement to its holder so the next call can reuse it; skipping
          // this line would force a new statement to be compiled.
          __preparedStmtOfUpdateTagStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllTags(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final ISpan _sentry_span = Sentry.getSpan();
        final ISpan _sentry_child = (_sentry_span != null ? _sentry_span.startChild("db.sql.room", "com.lorsatec.c72.data.dao.RFIDTagDao") : null);
        final ISpan _sentry_attachTo_thread = _sentry_child;
        // The statement has no placeholders, so it can run with nothing bound; it empties the
        // whole table in one transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTags.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_attachTo_thread != null)
                _sentry_attachTo_thread.setStatus(SpanStatus.OK);
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_attachTo_thread != null)
                _sentry_attachTo_thread.finish();
          }
        } finally {
          __preparedStmtOfDeleteAllTags.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteTag(final String tagId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final ISpan _sentry_span = Sentry.getSpan();
        final ISpan _sentry_child = (_sentry_span != null ? _sentry_span.startChild("db.sql.room", "com.lorsatec.c72.data.dao.RFIDTagDao") : null);
        final ISpan _sentry_attachTo_thread = _sentry_child;
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTag.acquire();
        int _argIndex = 1;
        // As in updateTagStatus, a null id deletes nothing because comparing tagId with NULL never
        // matches.
        if (tagId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tagId);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_attachTo_thread != null)
                _sentry_attachTo_thread.setStatus(SpanStatus.OK);
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_attachTo_thread != null)
                _sentry_attachTo_thread.finish();
          }
        } finally {
          __preparedStmtOfDeleteTag.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<RFIDTag>> getAllTags() {
    // Rows are ordered by timestamp, newest first.
    final String _sql = "SELECT * FROM rfid_tags ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument runs the query outside a transaction. Listing rfid_tags makes Room re-run
    // the Callable and emit a new list after every write to that table, including writes made by
    // this DAO's other methods.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"rfid_tags"}, new Callable<List<RFIDTag>>() {
      @Override
      @Nullable
      public List<RFIDTag> call() throws Exception {
        final ISpan _sentry_span = Sentry.getSpan();
        final ISpan _sentry_child = (_sentry_span != null ? _sentry_span.startChild("db.sql.room", "com.lorsatec.c72.data.dao.RFIDTagDao") : null);
        final ISpan _sentry_attachTo_thread = _sentry_child;
        // Runs the query with no cancellation signal; the cursor is closed in the finally block
        // whether or not mapping succeeds.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per query; a missing column throws before any row
          // is read.
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          // The list is pre-sized to the row count; an empty table yields an empty list and not
          // null.
          final List<RFIDTag> _result = new ArrayList<RFIDTag>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(_cursorIndexOfTagId)) {
              _item = null;
            } else {
              _item = _cursor.getString(_cursorIndexOfTagId);
            }
            final long _item_1;
            _item_1 = _cursor.getLong(_cursorIndexOfTimestamp);
            final SendStatus _item_2;
            final String _tmp;
            // sendStatus is read without a null check, so a NULL or unrecognised value in this
            // column makes the converter throw, failing the whole query.
            _tmp = _cursor.getString(_cursorIndexOfSendStatus);
            _item_2 = __SendStatus_stringToEnum(_tmp);
            final Double _item_3;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _item_3 = null;
            } else {
              _item_3 = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _item_4;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _item_4 = null;
            } else {
              _item_4 = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            // The constructor arguments follow the column order tagId, timestamp, sendStatus,
            // latitude, longitude.
            final RFIDTag _row = new RFIDTag(_item,_item_1,_item_2,_item_3,_item_4);
            _result.add(_row);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_attachTo_thread != null)
              _sentry_attachTo_thread.finish();
        }
      }

      // The same query object is reused every time the flow re-runs, so it is released only when
      // this Callable is garbage-collected; releasing it after one run would break later
      // emissions.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getTagsByStatus(final SendStatus status,
      final Continuation<? super List<RFIDTag>> continuation) {
    final String _sql = "SELECT * FROM rfid_tags WHERE sendStatus = ?";
    // The query has one placeholder, and it is bound here with the text form of the status before
    // the Callable runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, __SendStatus_enumToString(status));
    // The cancellation signal lets Room abort the running query if the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RFIDTag>>() {
      @Override
      @NonNull
      public List<RFIDTag> call() throws Exception {
        final ISpan _sentry_span = Sentry.getSpan();
        final ISpan _sentry_child = (_sentry_span != null ? _sentry_span.startChild("db.sql.room", "com.lorsatec.c72.data.dao.RFIDTagDao") : null);
        final ISpan _sentry_attachTo_thread = _sentry_child;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final List<RFIDTag> _result = new ArrayList<RFIDTag>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(_cursorIndexOfTagId)) {
              _item = null;
            } else {
              _item = _cursor.getString(_cursorIndexOfTagId);
            }
            final long _item_1;
            _item_1 = _cursor.getLong(_cursorIndexOfTimestamp);
            final SendStatus _item_2;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSendStatus);
            _item_2 = __SendStatus_stringToEnum(_tmp);
            final Double _item_3;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _item_3 = null;
            } else {
              _item_3 = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _item_4;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _item_4 = null;
            } else {
              _item_4 = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final RFIDTag _row = new RFIDTag(_item,_item_1,_item_2,_item_3,_item_4);
            _result.add(_row);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_attachTo_thread != null)
              _sentry_attachTo_thread.finish();
          // This query runs only once, so it is released right after use, unlike the one in
          // getAllTags.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list because this DAO uses no separate type converter classes; SendStatus is
  // converted by the private methods below.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Stores each constant by its exact name, for example SENT becomes the text "SENT". Any other
  // constant throws IllegalArgumentException, so adding a constant to SendStatus requires a new
  // case here.
  private String __SendStatus_enumToString(@NonNull final SendStatus _value) {
    switch (_value) {
      case SENT: return "SENT";
      case NOT_SENT: return "NOT_SENT";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // The inverse of the method above, and it is case-sensitive: "NOT_SENT" maps to NOT_SENT, while
  // "sent" or any other text throws IllegalArgumentException.
  private SendStatus __SendStatus_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "SENT": return SendStatus.SENT;
      case "NOT_SENT": return SendStatus.NOT_SENT;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
