/*
 * Represents a client-side user that is called by phone number, with its role fixed to Role.User.
 */
package com.obvilix.robot.video.sdk;

import com.obvilix.robot.video.command.User;

public class PhoneUser extends User {
    
    protected String mPhone;
    
    public PhoneUser(long id) {
        super(Role.User, id);
    }

    public PhoneUser(long id, String name) {
        super(Role.User, id, name);
    }
    
    public PhoneUser(long id, String name, String phone) {
        super(Role.User, id, name);
        mPhone = phone;
    }

    public String getPhone() {
        return mPhone;
    }
    
    public void setPhone(String phone) {
        this.mPhone = phone;
    }
    
    @Override
    public String getNumberType() {
        return "Phone";
    }
    
    @Override
    public String getCallNumber() {
        // The call number is the stored phone. It stays null unless the three-argument constructor
        // or setPhone supplied one.
        return mPhone;
    }

    @Override
    public String toString() {
        return "PhoneUser [Role=" + mRole + ", Id=" + mId + ", UserName="
                + mUserName + ", Phone=" + mPhone + "]";
    }
}
