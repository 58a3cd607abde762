/*
 * Room entity and Gson model for one contact, keyed by UserID. MobilePhone, Email and Department
 * are marked @Ignore, so Gson can fill them but they are never stored and read back as null from
 * the database. CompanyID and CompanyStatus map to NOT NULL columns that start at 0.
 */
package com.quaberix.msgframework.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;

@Entity(tableName = "Contact")
public class Contact {

    @ColumnInfo(name = "UserID")
    @PrimaryKey
    @NonNull
    @Expose
    public String UserID;

    @ColumnInfo(name = "VisibleName")
    @Expose
    public String VisibleName;

    @ColumnInfo(name = "PhoneNumber")
    @Expose
    public String PhoneNumber;

    @Ignore
    @Expose
    public String MobilePhone;

    @ColumnInfo(name = "EmailAddress")
    @Expose
    public String EmailAddress;

    @Ignore
    @Expose
    public String Email;

    @ColumnInfo(name = "PhotoURL")
    @Expose
    public String PhotoURL;

    /**
     * Nullable. ContactDao filters rows with a NULL isActive differently when matching names.
     */
    @ColumnInfo(name = "isActive")
    @Expose
    public Boolean isActive;

    @ColumnInfo(name = "StatusText")
    @Expose
    public String StatusText;

    @ColumnInfo(name = "Role")
    @Expose
    public String Role;

    @ColumnInfo(name = "Title")
    @Expose
    public String Title;

    @Ignore
    @Expose
    public String Department;

    @ColumnInfo(name = "InternalPhone")
    @Expose
    public String InternalPhone;

    @ColumnInfo(name = "CompanyID")
    @Expose
    public int CompanyID;

    @ColumnInfo(name = "CompanyStatus")
    @Expose
    public int CompanyStatus;
}
