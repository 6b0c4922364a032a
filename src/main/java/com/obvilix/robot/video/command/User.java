/*
 * Identifies a participant by a role string and a numeric id, with an optional nickname and
 * picture path. Gson maps only the role, id and nickname fields, because mPicture has no @Expose.
 * Two users are equal when their role and id match, whatever their name or picture. splitRoleId
 * can fill both role and id from one combined string.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User {

	@Expose @SerializedName("role")
	protected String mRole;  //角色
	
	@Expose @SerializedName("id")
	protected long mId;
	
	/**
	 * The JSON key is spelled "nikename", so payloads must use that exact key.
	 */
	@Expose @SerializedName("nikename")
	protected String mUserName;
	/**
	 * Not annotated, so Gson skips it when it serializes exposed fields only.
	 */
	protected String mPicture;
	
	public User(){
	}

	public User(String role, long id){
		this.mRole = role;
		this.mId = id;
	}
	
	public User(String role, long id, String userName){
		this.mRole = role;
		this.mId = id;
		this.mUserName = userName;
	}

	/**
	 * 获取角色
	 * @return 角色
	 */
	public String getRole() {
		return mRole;
	}
	
	/**
	 * 设置角色
	 * @param role 角色
	 */
	public void setRole(String role) {
		this.mRole = role;
	}

	/**
	 * 获取角色ID
	 * @return 角色ID
	 */
	public long getId() {
		return mId;
	}
	
	/**
	 * 设置角色ID
	 * @param id 角色ID
	 */
	public void setId(long id) {
		this.mId = id;
	}
	
	/**
	 * 获取用户名
	 * @return 用户名
	 */
	public String getUserName() {
		return mUserName;
	}
	
	/**
	 * 设置用户名
	 * @param userName 用户名
	 */
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
	
	/**
	 * 获取角色头像文件地址
	 * @return 角色头像文件地址
	 */
	public String getPicture() {
		return mPicture;
	}
	
	public void setPicture(String picture) {
		this.mPicture = picture;
	}
	
	@Override
	public String toString() {
		return "User [Role=" + mRole + ", Id=" + mId + ", UserName=" + mUserName + "]";
	}

	@Override
	public final int hashCode() {
		// Every instance returns the same value, so hash-based collections rely entirely on equals
		// to tell users apart.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) 
		{
			return false;
		}
		if (this == obj) 
		{
			return true;
		}
		if (obj instanceof User) 
		{
			User other = (User) obj;
			// Objects.equals treats two null roles as equal.
			if (((this.mId == other.mId) && (Objects.equals(this.mRole, other.mRole))))
			{
				return true;
			}
			
			return false;
		}

		return false;
	}
	
	public void splitRoleId(String roleId){
		//根据规则将 机器人名字+ID ，分解为Robot + ID   roleId=R123	
		String regex = "(\\D+)(\\d+)";

	    //创建 Pattern 对象
	    Pattern p = Pattern.compile(regex);

	    //创建 matcher 对象
	    Matcher m = p.matcher(roleId);
	    // find takes the first run of non-digits followed by digits; for example, "ab12cd" gives
	    // role "ab" and id 12. When nothing matches, as with "123" alone, both fields stay
	    // unchanged. The pattern always has two groups, so the count check holds whenever find
	    // succeeds.
	    if( m.find( ) && m.groupCount() == 2) {
	    	mRole = m.group(1);
	    	// Throws NumberFormatException when the digits go beyond the long range.
	    	mId = Long.valueOf(m.group(2));
	    }	
	}
	
	public int getUniqueId(){
		// The cast keeps the low 32 bits, so id 4294967297 yields 1.
		return (int)mId;
	}
	
	public String getNumberType(){
		// Always null in this class.
		return null;
	}

	public String getCallNumber(){
		return null;
	}
}
