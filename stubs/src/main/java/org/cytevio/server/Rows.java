/*
 * A stand-in for the Cytevio database server, used because the real server can't be had.
 * Turns an H2 result set into the row messages of the driver's protocol (a query's response): T (column
 * metadata), X (the dbosTupleDesc), one Y per row, then C "SELECT n".
 */
package org.cytevio.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.h2.api.Interval;

final class Rows {

    // NzTypes codes
    static final int DOUBLE = 2, INT = 3, FLOAT = 4, DATE = 6, NUMERIC = 7, TIME = 8, TIMESTAMP = 9,
            INTERVAL = 10, TIMETZ = 11, BOOL = 12, INT1 = 13, BINARY = 14, CHAR = 15, VARCHAR = 16,
            INT2 = 19, INT8 = 20;

    /** The longest varying value a row carries (its length is an unsigned int16 LE). */
    static final int MAX_VARYING = 65535;
    /** The widest CHAR(n) kept in the fixed part (T carries the size as a signed int16). */
    static final int MAX_FIXED = 32767;
    private static final long SECONDS_1970_TO_2000 = 946684800L;
    private static final long DAYS_1970_TO_2000 = 10957L;

    /** One column: its NzTypes code, core.Oid oid and place in the row. */
    static final class Col {
        String name;
        int code;
        boolean withZone;   // TIMESTAMP WITH TIME ZONE, sent as TIMESTAMP in the server's zone
        boolean flexible;   // DECFLOAT or a NUMERIC wider than 38 digits: precision and scale from the data
        boolean nullable;
        boolean sized;      // a character or binary string type whose declared length is its size
        int declPrecision, declScale;
        int precision, scale;   // NUMERIC
        int chars;              // CHAR(n)
        int width;              // bytes in the fixed part; 0 = varying
        int size, trueSize, offset;

        int oid() {
            switch (code) {
                case INT1: return 2500;
                case INT2: return 21;
                case INT: return 23;
                case INT8: return 20;
                case FLOAT: return 700;
                case DOUBLE: return 701;
                case NUMERIC: return 1700;
                case DATE: return 1082;
                case TIME: return 1083;
                case TIMESTAMP: return 1296;
                case INTERVAL: return 1186;
                case TIMETZ: return 1266;
                case BOOL: return 16;
                case CHAR: return 1042;
                case BINARY: return 17;
                default: return 1043;
            }
        }

        int modifier() {
            switch (code) {
                case NUMERIC: return (precision << 16) | scale;
                case CHAR: return chars;
                case VARCHAR: case BINARY: return sized && declPrecision > 0 && declPrecision <= MAX_VARYING ? declPrecision : -1;
                default: return -1;
            }
        }
    }

    private Rows() {
    }

    static void send(Session s, ResultSet rs) throws SQLException, IOException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        Col[] cols = new Col[n];
        for (int i = 0; i < n; i++)
            cols[i] = describe(md, i + 1);
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] r = new Object[n];
            for (int i = 0; i < n; i++) {
                r[i] = read(rs, i + 1, cols[i]);
                if (r[i] == null)
                    cols[i].nullable = true;
            }
            rows.add(r);
        }
        int fixedSize = layout(cols, rows);
        boolean nulls = false;
        int numFixed = 0, maxRecord = fixedSize;
        for (Col c : cols) {
            nulls |= c.nullable;
            if (c.width > 0)
                numFixed++;
            else
                maxRecord += 2 + c.trueSize;
        }
        int bitmap = (n + 7) / 8;
        boolean withBitmap = nulls;
        if (withBitmap)
            maxRecord += bitmap;

        s.frame('T', Session.body(b -> {
            b.writeShort(n);
            for (Col c : cols) {
                b.write(Session.cstr(c.name));
                b.writeInt(c.oid());
                b.writeShort(c.width > 0 ? c.width : -1);
                b.writeInt(c.modifier());
            }
        }));
        final int nf = numFixed, mr = maxRecord;
        s.frame('X', Session.body(b -> {
            int[] head = { 1, withBitmap ? 1 : 0, 0, 0, nf, n - nf, fixedSize, mr, n };
            for (int v : head)
                b.writeInt(v);
            for (int i = 0; i < n; i++) {
                Col c = cols[i];
                int[] f = { c.code, c.size, c.trueSize, c.offset, i, i, c.nullable ? 1 : 0, c.width, 0 };
                for (int v : f)
                    b.writeInt(v);
            }
            b.writeInt(1);  // DateStyle: ISO
            b.writeInt(0);  // EuroDates: no
            b.writeInt(0);  // dbCharset: the text is UTF-8
        }));
        for (Object[] r : rows)
            s.frame('Y', row(cols, r, withBitmap, bitmap, fixedSize));
        s.complete("SELECT " + rows.size());
    }

    private static Col describe(ResultSetMetaData md, int i) throws SQLException {
        Col c = new Col();
        c.name = md.getColumnLabel(i);
        c.nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
        c.declPrecision = md.getPrecision(i);
        c.declScale = md.getScale(i);
        String typeName = String.valueOf(md.getColumnTypeName(i)).toUpperCase(Locale.ROOT);
        if (typeName.startsWith("INTERVAL")) {
            c.code = INTERVAL;
            return c;
        }
        if (typeName.equals("DECFLOAT")) {
            c.code = NUMERIC;
            c.flexible = true;
            return c;
        }
        switch (md.getColumnType(i)) {
            case Types.TINYINT: c.code = INT1; break;
            case Types.SMALLINT: c.code = INT2; break;
            case Types.INTEGER: c.code = INT; break;
            case Types.BIGINT: c.code = INT8; break;
            case Types.REAL: c.code = FLOAT; break;
            case Types.FLOAT: case Types.DOUBLE: c.code = DOUBLE; break;
            case Types.NUMERIC: case Types.DECIMAL:
                c.code = NUMERIC;
                c.flexible = c.declPrecision <= 0 || c.declPrecision > 38;
                break;
            case Types.DATE: c.code = DATE; break;
            case Types.TIME: c.code = TIME; break;
            case Types.TIMESTAMP: c.code = TIMESTAMP; break;
            case Types.TIMESTAMP_WITH_TIMEZONE: c.code = TIMESTAMP; c.withZone = true; break;
            case Types.TIME_WITH_TIMEZONE: c.code = TIMETZ; break;
            case Types.BOOLEAN: case Types.BIT: c.code = BOOL; break;
            case Types.CHAR: case Types.NCHAR: c.code = CHAR; break;
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                c.code = BINARY;
                c.sized = true;
                break;
            case Types.VARCHAR: case Types.NVARCHAR: case Types.LONGVARCHAR: case Types.CLOB:
                c.code = VARCHAR;
                c.sized = true;
                break;
            default: c.code = VARCHAR; // every other type (arrays, JSON, UUID, ...) as its text
        }
        return c;
    }

    private static Object read(ResultSet rs, int i, Col c) throws SQLException {
        switch (c.code) {
            case INT1: case INT2: case INT: case INT8: {
                long v = rs.getLong(i);
                return rs.wasNull() ? null : v;
            }
            case FLOAT: {
                float v = rs.getFloat(i);
                return rs.wasNull() ? null : v;
            }
            case DOUBLE: {
                double v = rs.getDouble(i);
                return rs.wasNull() ? null : v;
            }
            case BOOL: {
                boolean v = rs.getBoolean(i);
                return rs.wasNull() ? null : v;
            }
            case NUMERIC: return rs.getBigDecimal(i);
            case DATE: return rs.getObject(i, LocalDate.class);
            case TIME: return rs.getObject(i, LocalTime.class);
            case TIMETZ: return rs.getObject(i, OffsetTime.class);
            case TIMESTAMP:
                if (c.withZone) {
                    OffsetDateTime o = rs.getObject(i, OffsetDateTime.class);
                    return o == null ? null : o.atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
                }
                return rs.getObject(i, LocalDateTime.class);
            case INTERVAL: {
                Object o = rs.getObject(i);
                if (o == null)
                    return null;
                Interval iv = (Interval) o;
                long months = 0, micros = 0;
                if (iv.getQualifier().isYearMonth())
                    months = iv.getYears() * 12 + iv.getMonths();
                else
                    micros = (((iv.getDays() * 24 + iv.getHours()) * 60 + iv.getMinutes()) * 60 + iv.getSeconds())
                            * 1_000_000L + iv.getNanosOfSecond() / 1000;
                return new long[] { micros, months }; // the getters carry the sign already
            }
            case BINARY:
                return checkVarying(c, rs.getBytes(i));
            case CHAR:
                return rs.getString(i);
            default: {
                String v = rs.getString(i);
                return v == null ? null : checkVarying(c, v.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] checkVarying(Col c, byte[] b) throws SQLException {
        if (b != null && b.length > MAX_VARYING)
            throw new SQLException("value of column " + c.name + " has " + b.length
                    + " bytes; a row carries at most " + MAX_VARYING + " bytes per varying value");
        return b;
    }

    /** Fixes widths, sizes and offsets; returns the size of the fixed part. */
    private static int layout(Col[] cols, List<Object[]> rows) throws SQLException {
        int offset = 0;
        for (int i = 0; i < cols.length; i++) {
            Col c = cols[i];
            switch (c.code) {
                case INT1: case BOOL: c.width = 1; break;
                case INT2: c.width = 2; break;
                case INT: case FLOAT: case DATE: c.width = 4; break;
                case INT8: case DOUBLE: case TIME: case TIMESTAMP: c.width = 8; break;
                case INTERVAL: case TIMETZ: c.width = 12; break;
                case NUMERIC: numericLayout(c, rows, i); break;
                case CHAR: {
                    c.chars = Math.max(c.declPrecision, 1);
                    int w = c.chars;
                    for (Object[] r : rows)
                        if (r[i] != null)
                            w = Math.max(w, padChars((String) r[i], c.chars).getBytes(StandardCharsets.UTF_8).length);
                    c.width = w <= MAX_FIXED ? w : 0;
                    break;
                }
                default: c.width = 0;
            }
            c.offset = c.width > 0 ? offset : 0;
            offset += c.width;
            if (c.code == NUMERIC) {
                c.size = (c.precision << 8) | c.scale;
                c.trueSize = c.width;
            } else if (c.code == CHAR) {
                c.size = c.chars;
                c.trueSize = c.width > 0 ? c.width : MAX_VARYING;
            } else if (c.width > 0) {
                c.size = c.trueSize = c.width;
            } else {
                c.size = c.trueSize = c.sized && c.declPrecision > 0 && c.declPrecision <= MAX_VARYING ? c.declPrecision : MAX_VARYING;
            }
        }
        return offset;
    }

    private static void numericLayout(Col c, List<Object[]> rows, int i) throws SQLException {
        int p = c.declPrecision, s = Math.max(c.declScale, 0);
        if (c.flexible) {
            if (p <= 0 || p > 38 || c.declScale > 37)
                s = 0;
            for (Object[] r : rows)
                if (r[i] != null)
                    s = Math.max(s, Math.max(0, ((BigDecimal) r[i]).stripTrailingZeros().scale()));
            s = Math.min(s, 37);
            p = s + 1;
            for (Object[] r : rows)
                if (r[i] != null)
                    p = Math.max(p, ((BigDecimal) r[i]).setScale(s, RoundingMode.HALF_UP).unscaledValue().abs().toString().length());
            if (p > 38)
                throw new SQLException("value of column " + c.name + " needs " + p
                        + " digits; numerics carry at most 38");
        }
        if (s > p)
            p = Math.min(s, 38);
        c.precision = p;
        c.scale = s;
        c.width = 4 * (p <= 9 ? 1 : p <= 18 ? 2 : 4);
    }

    private static String padChars(String v, int n) {
        StringBuilder sb = new StringBuilder(v);
        while (sb.length() < n)
            sb.append(' ');
        return sb.toString();
    }

    private static byte[] row(Col[] cols, Object[] r, boolean withBitmap, int bitmap, int fixedSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (withBitmap) {
            byte[] bits = new byte[bitmap];
            for (int i = 0; i < cols.length; i++)
                if (r[i] == null)
                    bits[i / 8] |= (byte) (1 << (i % 8));
            out.write(bits);
        }
        ByteBuffer fixed = ByteBuffer.allocate(fixedSize).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < cols.length; i++) {
            Col c = cols[i];
            Object v = r[i];
            if (c.width == 0 || v == null)
                continue;
            fixed.position(c.offset);
            switch (c.code) {
                case INT1: fixed.put((byte) (long) (Long) v); break;
                case INT2: fixed.putShort((short) (long) (Long) v); break;
                case INT: fixed.putInt((int) (long) (Long) v); break;
                case INT8: fixed.putLong((Long) v); break;
                case FLOAT: fixed.putFloat((Float) v); break;
                case DOUBLE: fixed.putDouble((Double) v); break;
                case BOOL: fixed.put((byte) ((Boolean) v ? 1 : 0)); break;
                case DATE: fixed.putInt((int) (((LocalDate) v).toEpochDay() - DAYS_1970_TO_2000)); break;
                case TIME: fixed.putLong(((LocalTime) v).toNanoOfDay() / 1000); break;
                case TIMESTAMP: {
                    LocalDateTime t = (LocalDateTime) v;
                    fixed.putLong((t.toEpochSecond(ZoneOffset.UTC) - SECONDS_1970_TO_2000) * 1_000_000L + t.getNano() / 1000);
                    break;
                }
                case INTERVAL:
                    fixed.putLong(((long[]) v)[0]);
                    fixed.putInt((int) ((long[]) v)[1]);
                    break;
                case TIMETZ: {
                    OffsetTime t = (OffsetTime) v;
                    fixed.putLong(t.toLocalTime().toNanoOfDay() / 1000);
                    fixed.putInt(-t.getOffset().getTotalSeconds());
                    break;
                }
                case NUMERIC: {
                    BigInteger u = ((BigDecimal) v).setScale(c.scale, RoundingMode.HALF_UP).unscaledValue();
                    int words = c.width / 4;
                    for (int w = 0; w < words; w++)   // most significant word first, each word LE
                        fixed.putInt(u.shiftRight(32 * (words - 1 - w)).intValue());
                    break;
                }
                case CHAR: {
                    byte[] b = padChars((String) v, c.chars).getBytes(StandardCharsets.UTF_8);
                    fixed.put(b);
                    for (int k = b.length; k < c.width; k++)
                        fixed.put((byte) ' ');
                    break;
                }
                default:
                    throw new IllegalStateException("no fixed form for type " + c.code);
            }
        }
        out.write(fixed.array());
        for (int i = 0; i < cols.length; i++) {
            Col c = cols[i];
            if (c.width != 0 || r[i] == null)
                continue;
            byte[] b = r[i] instanceof String ? ((String) r[i]).getBytes(StandardCharsets.UTF_8) : (byte[]) r[i];
            out.write(b.length & 0xff);
            out.write((b.length >> 8) & 0xff);
            out.write(b);
        }
        return out.toByteArray();
    }
}
