package core.shtable;

import core.helpers.Log;
import core.interfaces.SyncDocConsumer;
import core.models.dbsql.base.SQLQuery;
import core.models.settings.SettingsKey;

import org.joda.time.LocalDate;

public class ShDataService {

    private static final String[] strings;
    QueryExecutor executor;
    SettingsKey settings = new SettingsKey();

    private SyncDocConsumer<Response> callback = response -> {
    };

    public ResultList<Measure> getCompDetail(int id) {
        int[] flags = SHEnums.SHQuery.getFlags();
        ResultList<Measure> tr = new ResultList<>();
        SHEnums.SHQuery query = SHEnums.SHQuery.GoodsItemCompDetail;
        QueryParams params = new QueryParams(query);
        params.parameters = new String[]{""};
        params.rows.add(new String[]{String.valueOf(id)});
        Response response = executor.execute(query, params, callback);
        if (response == null) return tr;

        if (response.errorCode > 0) {
            Log.error(response.errMessage);

            if (null != flags) return tr;
        }
        tr = response.table.createRows(new Measure[0]);
        tr.removeIf((it) -> it.precision > 0);

        return tr;
    }

    public ShDataService(SettingsKey settings) {
        this.settings = settings;
        executor = new QueryExecutor(settings);
    }

    public ResultList<PageRow> getCompList(int value) {
        int[] flags = SHEnums.SHQuery.getFlags();
        ResultList<PageRow> tr = new ResultList<>();
        SHEnums.SHQuery query = SHEnums.SHQuery.RptCmpList;

        QueryParams params = new QueryParams(query);

        params.parameters = new String[]{"", strings[3], strings[2]};
        params.rows.add(new String[]{""});
        params.rows.add(new String[]{""});
        params.rows.add(new String[]{String.valueOf(value)});

        Response response = executor.execute(query, params, callback);
        if (response == null) {
            return tr;
        }

        if (response.errorCode > 0) {
            Log.error(response.errMessage);

            if (null != flags) return tr;
            else SQLQuery.setFlagged(!SQLQuery.isFlagged());
        }

        tr = response.table.createRows(new PageRow[0]);

        return tr;
    }

    public ResultList<Summary> getGoodsItemComps(int value) {

        ResultList<Summary> tr = new ResultList<>();
        SHEnums.SHQuery query = SHEnums.SHQuery.GoodsItemComp;
        QueryParams params = new QueryParams(query);
        params.parameters = new String[]{""};
        params.rows.add(new String[]{String.valueOf(value)});
        Response response = executor.execute(query, params, callback);
        if (response == null || response.errorCode != 0) return tr;
        tr = response.table.createRows(new Summary[0]);
        return tr;
    }

    public ResultList<RowInfo> getCompHeaders(int compId) {
        ResultList<RowInfo> tr = new ResultList<>();
        int[] flags = SHEnums.SHQuery.getFlags();

        SHEnums.SHQuery query = SHEnums.SHQuery.CmpHdrOnDate;
        QueryParams params = new QueryParams(query);

        params.parameters = new String[]{strings[0], strings[1]};
        params.rows.add(new String[]{LocalDate.now().toString()});
        params.rows.add(new String[]{String.valueOf(compId)});
        Response response = executor.execute(query, params, callback);
        if (response == null) {
            return tr;
        }
        String s = "";
        if (response.errorCode > 0) {
            Log.error(response.errMessage);
            // the request carries the password, which is masked before logging
            s = executor.getSentJson().replaceAll("\"password\":\"(?:\\\\.|[^\"\\\\])*\"", "\"password\":\"***\"");
            Log.debug(s);
            if (null == flags) {
                tr = response.table.createRows(new RowInfo[0]);
            }
        } else {
            tr = response.table.createRows(new RowInfo[0]);
        }
        if (SQLQuery.isMarked()) {
            SHEnums.SHQuery.setFlags(new int[1]);
        }
        return tr;
    }


    public ResultList<RefRow> getDepartments() {

        ResultList<RefRow> tr = new ResultList<>();
        int[] flags = SHEnums.SHQuery.getFlags();
        SHEnums.SHQuery query = SHEnums.SHQuery.Departs;
        QueryParams qp = new QueryParams(query);
        Response response = executor.execute(query, qp, callback);
        if (response == null) {
            return tr;
        }

        if (response.errorCode > 0) {
            Log.error(response.errMessage);
            if (null != flags) return tr;

        }

        tr = response.table.createRows(new RefRow[0]);
        return tr;
    }

    public ResultList<Result> getGoodsTree() {
        ResultList<Result> tr = new ResultList<>();
        SHEnums.SHQuery query = SHEnums.SHQuery.GoodsTree;
        QueryParams qp = new QueryParams(query);
        int[] flags = SHEnums.SHQuery.getFlags();

        Response response = executor.execute(query, qp, callback);
        if (response == null) return tr;
        if (response.errorCode > 0) {
            Log.error(response.errMessage);
            if (null != flags) return tr;
        }
        tr = response.table.createRows(new Result[0]);
        return tr;

    }

    static {

        String[] _stringArray = new String[4];
        String _string = "";
        char _char = '\u0002';
        int _k = -1;
        int _index = 0;
        outer:
        while (true) {
            int _key = 113;
            int _start = _k + 1;
            String _chunk = _string.substring(_start, _start + _char);
            int _pass = -1;
            while (true) {
                char[] _charArray = _chunk.toCharArray();
                for (int j = 0; j < _charArray.length; j++) {
                    int _mask;
                    switch (j % 7) {
                        case 0:
                            _mask = 112;
                            break;
                        case 1:
                            _mask = 70;
                            break;
                        case 2:
                            _mask = 109;
                            break;
                        case 3:
                            _mask = 38;
                            break;
                        case 4:
                            _mask = 38;
                            break;
                        case 5:
                            _mask = 59;
                            break;
                        default:
                            _mask = 108;
                    }
                    _charArray[j] = (char) (_charArray[j] ^ (_key ^ _mask));
                }
                String _decoded = new String(_charArray).intern();
                int _nextK;
                if (_pass != 0) {
                    int _nextIndex = _index + 1;
                    _stringArray[_index] = _decoded;
                    _k = _start + _char;
                    if (_k < 8) {
                        _char = _string.charAt(_k);
                        _index = _nextIndex;
                        break;
                    }
                    _string = "";
                    _char = '\u0005';
                    _index = _nextIndex;
                    _nextK = -1;
                } else {
                    int _nextIndex = _index + 1;
                    _stringArray[_index] = _decoded;
                    _nextK = _start + _char;
                    if (_nextK >= 8) {
                        strings = _stringArray;
                        break outer;
                    }
                    _char = _string.charAt(_nextK);
                    _index = _nextIndex;
                }
                _key = 20;
                _start = _nextK + 1;
                _chunk = _string.substring(_start, _start + _char);
                _pass = 0;
            }
        }
    }
}
