package com.dream.authentication;

/**
 * Contains meta-data used for the accounts service.
 */
public class AccountGeneral {

    /**
     * Account name
     */
    public static final String ACCOUNT_NAME = "Dream";
    
    /**
     * Account type id
     */
    public static final String ACCOUNT_TYPE = "com.dream.account";

    /**
     * Auth token types
     */
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    /**
     * Labels returned by getAuthTokenLabel for the matching token types. Other types get a
     * generated label.
     */
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an Dream account";

    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an Dream account";

  
}
