package io.belnetia.db;

import android.database.Cursor;

import com.StringDecoder;

import io.belnetia.db.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RecordDaoImpl2 implements ItemDao2 {
    private final android.arch.persistence.room.g database;

    private final android.arch.persistence.room.d insertAdapter;

    private final android.arch.persistence.room.c deleteAdapter;

    private final android.arch.persistence.room.c updateAdapter;

    public RecordDaoImpl2(android.arch.persistence.room.g database) {
        this.database = database;
        insertAdapter = new android.arch.persistence.room.d<Item>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(android.arch.persistence.a.f smt, Item value) {
                smt.a(1, value.id);
                if (value.title == null) {
                    smt.a(2);
                } else {
                    smt.a(2, value.title);
                }
                if (value.author == null) {
                    smt.a(3);
                } else {
                    smt.a(3, value.author);
                }
                if (value.path == null) {
                    smt.a(4);
                } else {
                    smt.a(4, value.path);
                }
                if (value.url == null) {
                    smt.a(5);
                } else {
                    smt.a(5, value.url);
                }
                if (value.mimeType == null) {
                    smt.a(6);
                } else {
                    smt.a(6, value.mimeType);
                }
                if (value.tag == null) {
                    smt.a(7);
                } else {
                    smt.a(7, value.tag);
                }
                smt.a(8, value.createdAt);
                smt.a(9, value.updatedAt);
                smt.a(10, value.size);
                smt.a(11, (long) (value.favorite ? 1 : 0));
            }
        };
        deleteAdapter = new android.arch.persistence.room.c<Item>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(android.arch.persistence.a.f smt, Item value) {
                smt.a(1, value.id);
            }
        };
        updateAdapter = new android.arch.persistence.room.c<Item>(database) {
            @Override
            public String a() {
                return StringDecoder.decode(new byte[]{}, "");
            }

            @Override
            public void a(android.arch.persistence.a.f smt, Item value) {
                smt.a(1, value.id);
                if (value.title == null) {
                    smt.a(2);
                } else {
                    smt.a(2, value.title);
                }
                if (value.author == null) {
                    smt.a(3);
                } else {
                    smt.a(3, value.author);
                }
                if (value.path == null) {
                    smt.a(4);
                } else {
                    smt.a(4, value.path);
                }
                if (value.url == null) {
                    smt.a(5);
                } else {
                    smt.a(5, value.url);
                }
                if (value.mimeType == null) {
                    smt.a(6);
                } else {
                    smt.a(6, value.mimeType);
                }
                if (value.tag == null) {
                    smt.a(7);
                } else {
                    smt.a(7, value.tag);
                }
                smt.a(8, value.createdAt);
                smt.a(9, value.updatedAt);
                smt.a(10, value.size);
                smt.a(11, (long) (value.favorite ? 1 : 0));
                // Key for the WHERE clause of the update
                smt.a(12, value.id);
            }
        };
    }

    @Override
    public void insert(Item item) {
        database.f();
        try {
            insertAdapter.a(item);
            database.h();
        } finally {
            database.g();
        }
    }

    @Override
    public void deleteAll(List<Item> list) {
        database.f();
        try {
            deleteAdapter.a(list);
            database.h();
        } finally {
            database.g();
        }
    }

    @Override
    public void insertAll(List<Item> list) {
        database.f();
        try {
            updateAdapter.a(list);
            database.h();
        } finally {
            database.g();
        }
    }

    @Override
    public void delete(Item item) {
        database.f();
        try {
            updateAdapter.a(item);
            database.h();
        } finally {
            database.g();
        }
    }

    @Override
    public Item findItem(int id) {
        StringDecoder.decode(new byte[]{}, "");
        String sql = StringDecoder.decode(new byte[]{}, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, id);
        final Cursor _cursor = database.a(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final Item _result;
            if (_cursor.moveToFirst()) {
                _result = new Item();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.author = _cursor.getString(_cursorIndexOfAuthor);
                _result.path = _cursor.getString(_cursorIndexOfPath);
                _result.url = _cursor.getString(_cursorIndexOfUrl);
                _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _result.tag = _cursor.getString(_cursorIndexOfTag);
                _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _result.favorite = _tmp != 0;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public io.c.j<List<Item>> observeItems(long id) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, id);
        return io.c.j.a(new Callable<List<Item>>() {
            @Override
            public List<Item> call() {
                return queryItems();
            }

            public List<Item> queryItems() {
                final Cursor _cursor = database.a(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
                    final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Item _item;
                        _item = new Item();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.author = _cursor.getString(_cursorIndexOfAuthor);
                        _item.path = _cursor.getString(_cursorIndexOfPath);
                        _item.url = _cursor.getString(_cursorIndexOfUrl);
                        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                        _item.tag = _cursor.getString(_cursorIndexOfTag);
                        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        _item.size = _cursor.getLong(_cursorIndexOfSize);
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                        _item.favorite = _tmp != 0;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is reused on every emission, so it is released only when the callable is collected
            @Override
            protected void finalize() {
                _statement.b();
            }
        });
    }

    @Override
    public List<Item> loadItems(long id) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, id);
        final Cursor _cursor = database.a(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Item _item;
                _item = new Item();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.author = _cursor.getString(_cursorIndexOfAuthor);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.tag = _cursor.getString(_cursorIndexOfTag);
                _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _item.favorite = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public List<Item> fetchItems(long id) {
        StringDecoder.decode(new byte[]{}, "");
        final String _sql = StringDecoder.decode(new byte[]{}, "");
        final android.arch.persistence.room.j _statement = android.arch.persistence.room.j.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, id);
        final Cursor _cursor = database.a(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, ""));
            final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Item _item;
                _item = new Item();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.author = _cursor.getString(_cursorIndexOfAuthor);
                _item.path = _cursor.getString(_cursorIndexOfPath);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.tag = _cursor.getString(_cursorIndexOfTag);
                _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _item.size = _cursor.getLong(_cursorIndexOfSize);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                _item.favorite = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
