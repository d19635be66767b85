/*
 * Holds a member id and a sessoionKey, both strings, with no behaviour.
 */
package com.mitevan.model;

public class Member {
    public String memberId;
    public String sessoionKey;

}
