package io.belnetia.db;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.StringDecoder;

import io.c.f_2;
import io.c.s;
import io.belnetia.db.model.BitmapConverter;
import io.belnetia.db.model.HistoryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PageDaoImpl2 implements ItemDao {
    private final android.arch.persistence.room.g database;

    private final android.arch.persistence.room.d insertionAdapter;

    private final android.arch.persistence.room.c deletionAdapter;

    private final BitmapConverter bitmapConverter = new BitmapConverter();

    public PageDaoImpl2(final android.arch.persistence.room.g database) {
        super();
        this.database = database;

        this.insertionAdapter = new android.arch.persistence.room.d<HistoryEntity>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(android.arch.persistence.a.f statement, HistoryEntity item) {
                statement.a(1, item.id);

                if (item.title == null) {
                    statement.a(2);
                } else {
                    statement.a(2, item.title);
                }

                if (item.url == null) {
                    statement.a(3);
                } else {
                    statement.a(3, item.url);
                }

                byte[] bytes = bitmapConverter.toBytes(item.icon);
                if (bytes == null) {
                    statement.a(4);
                } else {
                    statement.a(4, bytes);
                }
            }
        };

        // Binds only the id, which identifies the rows to remove.
        this.deletionAdapter = new android.arch.persistence.room.c<HistoryEntity>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(android.arch.persistence.a.f statement, HistoryEntity item) {
                statement.a(1, item.id);
            }
        };
    }

    @Override
    public void insert(HistoryEntity item) {
        this.database.f();
        try {
            this.insertionAdapter.a(item);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public void insertAll(List<HistoryEntity> items) {
        this.database.f();
        try {
            this.deletionAdapter.a(items);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public f_2<List<HistoryEntity>> getItemsPage(int limit, int offset) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(_sql, 2);
        int _argIndex = 1;
        _statement.a(_argIndex, limit);
        _argIndex = 2;
        _statement.a(_argIndex, offset);
        return android.arch.persistence.room.k.a(this.database, new String[]{StringDecoder.decode(new byte[]{}, "")}, new Callable<List<HistoryEntity>>() {
            @Override
            public List<HistoryEntity> call() {
                final Cursor cursor = database.a(_statement);
                try {
                    final int _cursorIndexOfId = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfIcon = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final List<HistoryEntity> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final HistoryEntity _item;
                        final String _tmpTitle;
                        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        final String _tmpUrl;
                        _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                        final byte[] _tmp;
                        _tmp = cursor.getBlob(_cursorIndexOfIcon);
                        final Bitmap _tmpIcon = bitmapConverter.toBitmap(_tmp);
                        _item = new HistoryEntity(_tmpTitle, _tmpUrl, _tmpIcon);
                        final int _tmpId;
                        _tmpId = cursor.getInt(_cursorIndexOfId);
                        _item.id = _tmpId;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.b();
            }
        });
    }

    @Override
    public s<List<HistoryEntity>> searchItems(String query, int limit) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(_sql, 3);
        int _argIndex = 1;
        if (query == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, query);
        }
        _argIndex = 2;
        if (query == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, query);
        }
        _argIndex = 3;
        _statement.a(_argIndex, limit);
        return s.a(new Callable<List<HistoryEntity>>() {
            @Override
            public List<HistoryEntity> call() {
                final Cursor cursor = database.a(_statement);
                try {
                    final int _cursorIndexOfId = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfIcon = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final List<HistoryEntity> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final HistoryEntity _item;
                        final String _tmpTitle;
                        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                        final String _tmpUrl;
                        _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                        final byte[] _tmp;
                        _tmp = cursor.getBlob(_cursorIndexOfIcon);
                        final Bitmap _tmpIcon = bitmapConverter.toBitmap(_tmp);

                        _item = new HistoryEntity(_tmpTitle, _tmpUrl, _tmpIcon);
                        final int _tmpId;
                        _tmpId = cursor.getInt(_cursorIndexOfId);
                        _item.id = _tmpId;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.b();
            }
        });
    }
}
