/*
 * Static sort, filter and paging state for the lead list, shared process-wide. The dashboard keeps
 * its own separate sort fields.
 */
package com.alvivex.leads.manager;

public class LeadListingManager {
    public static String DashSort = "";
    public static boolean DashIsAsc = true;
    public static int iDashSort = 0;

    public static String Sort = "";
    public static boolean IsAsc = false;
    public static int iSort = 0;

    public static String Filter = "";
    public static String CurrentFilter = "";

    public static int PageIndex = 1;
    public static int TotalPages = 1;
    public static int StartNo = 0;
    public static int EndNo = 0;

    public static int RecordCount = 0;

    /**
     * Init resets the list fields but leaves the Dash* fields untouched. It sets Sort to "LeadDate
     * ASC" and IsAsc to true, whereas the field defaults are "" and false.
     */
    public static void Init() {
        Filter = "";
        Sort = "LeadDate ASC";
        iSort = 0;
        IsAsc = true;

        CurrentFilter = "";

        PageIndex = 1;
        TotalPages = 1;
        StartNo = 0;
        EndNo = 0;
        RecordCount = 0;
    }
}
