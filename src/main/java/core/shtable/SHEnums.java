package core.shtable;

public class SHEnums {

    /**
     * Back-office procedures. The constant name is the procedure name; the header is the table
     * the input row of the procedure belongs to (the goods item, the department, the component),
     * as the answers bind them. Procedures without input have none.
     */
    public enum SHQuery {
        Departs(null),
        RptCmpList("106"),
        GoodsTree(null),
        GoodsItemComp("210"),
        GoodsItemCompDetail("210"),
        CmpHdrOnDate("215");

        private static int[] flags;
        private final String header;

        static {
            setFlags(new int[1]);
        }

        SHQuery(String header) {
            this.header = header;
        }

        public String getProcName() {
            return name();
        }

        public String getHeader() {
            return header;
        }

        public static int[] getFlags() {
            return flags;
        }

        public static void setFlags(int[] flags) {
            SHQuery.flags = flags;
        }
    }
}
