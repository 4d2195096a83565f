/*
 * Stores and reads dashboard summary rows in the dashboard_info table through Room, exposing
 * insert, clear and read as Kotlin suspend calls. Each public method wraps its database work in a
 * Callable and passes it to CoroutinesRoom.execute with the caller's continuation, so the return
 * value is either the result or a suspension marker. The insertion adapter and the shared delete
 * statement are built once in the constructor and reused by every call. The read query is built on
 * each call and released when that call finishes.
 */
package store.baniyas.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import store.baniyas.data.local.entity.DashboardInfoEntity;

public final class DashboardInfoDao_Impl implements DashboardInfoDao {
  private final RoomDatabase __db;

  /**
   * Binds entity fields to the nine placeholders of an INSERT OR REPLACE, so inserting a row that
   * clashes on a unique key replaces the stored row instead of failing.
   */
  private final EntityInsertionAdapter<DashboardInfoEntity> __insertionAdapterOfDashboardInfoEntity;

  /**
   * One compiled DELETE statement reused across calls; each acquire is paired with a release so
   * the cached statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public DashboardInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDashboardInfoEntity = new EntityInsertionAdapter<DashboardInfoEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `dashboard_info` (`id`,`totalProducts`,`totalCategories`,`subscriptionStatus`,`subscriptionPlan`,`trialDaysRemaining`,`userName`,`totalLenaHai`,`totalDenaHai`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final DashboardInfoEntity entity) {
        // Placeholder indexes follow the column list in the query, with id at 1 and totalDenaHai
        // at 9, so reordering one side without the other writes values into the wrong columns.
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getTotalProducts());
        statement.bindLong(3, entity.getTotalCategories());
        statement.bindString(4, entity.getSubscriptionStatus());
        statement.bindString(5, entity.getSubscriptionPlan());
        statement.bindLong(6, entity.getTrialDaysRemaining());
        statement.bindString(7, entity.getUserName());
        statement.bindDouble(8, entity.getTotalLenaHai());
        statement.bindDouble(9, entity.getTotalDenaHai());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_info";
        return _query;
      }
    };
  }

  @Override
  public Object insertDashboardInfo(final DashboardInfoEntity info,
      final Continuation<? super Unit> $completion) {
    // The true flag selects Room's transaction executor, and the explicit begin and end pair below
    // commits only when setTransactionSuccessful is reached, so an exception from insert rolls the
    // write back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDashboardInfoEntity.insert(info);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The release sits in the outer finally so the shared statement is returned even when
        // beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row of dashboard_info, since the statement has no WHERE clause.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getDashboardInfo(final Continuation<? super DashboardInfoEntity> $completion) {
    // LIMIT 1 keeps at most one row, and the query gives no order, so when several rows are stored
    // SQLite decides which one comes back.
    final String _sql = "SELECT * FROM dashboard_info LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets a cancelled coroutine abort the running query; the false passed below means
    // the read runs outside a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DashboardInfoEntity>() {
      @Override
      public DashboardInfoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name rather than assumed, and a missing column
          // throws an IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTotalProducts = CursorUtil.getColumnIndexOrThrow(_cursor, "totalProducts");
          final int _cursorIndexOfTotalCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCategories");
          final int _cursorIndexOfSubscriptionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionStatus");
          final int _cursorIndexOfSubscriptionPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionPlan");
          final int _cursorIndexOfTrialDaysRemaining = CursorUtil.getColumnIndexOrThrow(_cursor, "trialDaysRemaining");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfTotalLenaHai = CursorUtil.getColumnIndexOrThrow(_cursor, "totalLenaHai");
          final int _cursorIndexOfTotalDenaHai = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDenaHai");
          final DashboardInfoEntity _result;
          // An empty table leaves moveToFirst false, so the method resolves to null instead of an
          // entity.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final int _tmpTotalProducts;
            _tmpTotalProducts = _cursor.getInt(_cursorIndexOfTotalProducts);
            final int _tmpTotalCategories;
            _tmpTotalCategories = _cursor.getInt(_cursorIndexOfTotalCategories);
            final String _tmpSubscriptionStatus;
            _tmpSubscriptionStatus = _cursor.getString(_cursorIndexOfSubscriptionStatus);
            final String _tmpSubscriptionPlan;
            _tmpSubscriptionPlan = _cursor.getString(_cursorIndexOfSubscriptionPlan);
            final int _tmpTrialDaysRemaining;
            _tmpTrialDaysRemaining = _cursor.getInt(_cursorIndexOfTrialDaysRemaining);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            final double _tmpTotalLenaHai;
            _tmpTotalLenaHai = _cursor.getDouble(_cursorIndexOfTotalLenaHai);
            final double _tmpTotalDenaHai;
            _tmpTotalDenaHai = _cursor.getDouble(_cursorIndexOfTotalDenaHai);
            _result = new DashboardInfoEntity(_tmpId,_tmpTotalProducts,_tmpTotalCategories,_tmpSubscriptionStatus,_tmpSubscriptionPlan,_tmpTrialDaysRemaining,_tmpUserName,_tmpTotalLenaHai,_tmpTotalDenaHai);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query object is returned in finally, so both are
          // freed whether mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * No type converters are needed because every column maps straight to a String, int or double.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
