/*
 * Reads and writes a Parcel as a series of fields, each framed by a size int and a field-id int,
 * so a reader can skip fields it does not want. Writing opens a field with u, which first
 * back-patches the previous field's size through a. Reading seeks with l, which hops from header
 * to header until it finds the wanted id. b makes a nested instance over the same Parcel, bounded
 * by the current field.
 */
package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

class a extends VersionedParcel {
    /**
     * Read cursor: offset of the next unread field header, starting at f.
     */
    private int j_3;
    private final int g;
    /**
     * Id of the header read most recently; -1 before any.
     */
    private int k;
    private final Parcel e;
    /**
     * Id of the field being written; -1 until u runs, so a() writes nothing before then.
     */
    private int i;
    private final String h;
    /**
     * Maps each written field id to the offset of its size slot.
     */
    private final SparseIntArray d;
    private final int f;

    a(Parcel data) {
        this(data, data.dataPosition(), data.dataSize(), "", new h.e.a<String, Method>(), new h.e.a<String, Method>(), new h.e.a<String, Class>());
    }

    private a(Parcel parcel, int start, int end, String prefix, h.e.a<String, Method> readMethodCache, h.e.a<String, Method> writeMethodCache, h.e.a<String, Class> readClassCache) {
        super(readMethodCache, writeMethodCache, readClassCache);
        this.d = new SparseIntArray();
        this.i = -1;
        this.j_3 = 0;
        this.k = -1;
        this.e = parcel;
        this.f = start;
        this.g = end;
        this.j_3 = this.f;
        this.h = prefix;
    }
    
    @Override
    public boolean l(int fieldId) {
        // Each pass reads the header at j_3 and then moves j_3 past that whole field. The size
        // counts its own header, so adding it lands on the next header. On a match, the Parcel is
        // left just after that header, at the field's value. The loop stops early when k's decimal
        // text sorts after the wanted id's: for k = 5 and fieldId = 12, "5" > "12", so it returns
        // false.
        while (this.j_3 < this.g) {
            if (this.k == fieldId) {
                return true;
            }
            if (String.valueOf(this.k).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            this.e.setDataPosition(this.j_3);
            final int size = this.e.readInt();
            this.k = this.e.readInt();
            this.j_3 += size;
        }
        return this.k == fieldId;
    }
    
    @Override
    public void u(int fieldId) {
        this.a();
        this.i = fieldId;
        this.d.put(fieldId, this.e.dataPosition());
        // Placeholder size, overwritten by a() once the field's end is known.
        this.e.writeInt(0);
        this.e.writeInt(fieldId);
    }
    
    @Override
    public void a() {
        if (this.i >= 0) {
            final int value = this.d.get(this.i);
            final int dataPosition = this.e.dataPosition();
            this.e.setDataPosition(value);
            // The stored size spans the header and the value: a field opened at 100 that holds one
            // 4-byte int ends at 112, so 12 is stored.
            this.e.writeInt(dataPosition - value);
            this.e.setDataPosition(dataPosition);
        }
    }
    
    @Override
    protected VersionedParcel b() {
        // The child starts at the current position. It ends at the current field's end, or at this
        // instance's end if no field has been read yet.
        return new a(this.e, this.e.dataPosition(), (this.j_3 == this.f) ? this.g : this.j_3, this.h + "  ", this.a_4, this.b, this.c);
    }
    
    @Override
    public void v(final boolean val) {
        this.e.writeInt((int)(val ? 1 : 0));
    }
    
    @Override
    public void x(final byte[] arr) {
        if (arr != null) {
            this.e.writeInt(arr.length);
            this.e.writeByteArray(arr);
        }
        else {
            this.e.writeInt(-1);
        }
    }
    
    @Override
    protected CharSequence j() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }
    
    @Override
    protected void z(final CharSequence s) {
        TextUtils.writeToParcel(s, this.e, 0);
    }
    
    @Override
    public void B(final int val) {
        this.e.writeInt(val);
    }
    
    @Override
    public void D(final Parcelable val) {
        this.e.writeParcelable(val, 0);
    }
    
    @Override
    public void F(final String val) {
        this.e.writeString(val);
    }
    
    @Override
    public boolean f() {
        return this.e.readInt() != 0;
    }
    
    @Override
    public byte[] h() {
        final int length = this.e.readInt();
        byte[] array;
        // The -1 that x writes for a null array reads back as null.
        if (length < 0) {
            array = null;
        }
        else {
            array = new byte[length];
            this.e.readByteArray(array);
        }
        return array;
    }
    
    @Override
    public int m() {
        return this.e.readInt();
    }
    
    @Override
    public <T extends Parcelable> T o() {
        return this.e.readParcelable(a.class.getClassLoader());
    }
    
    @Override
    public String q() {
        return this.e.readString();
    }
}
