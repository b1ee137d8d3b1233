// Stands in for the company's backend: home counts, statistics, organisation, vehicle positions and tracks, daily checks.
package stub.backend;

import stub.backend.Backend.Req;
import stub.backend.Backend.Route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.backend.Backend.page;
import static stub.backend.Backend.result;
import static stub.backend.Data.map;

final class Fleet {
    private static final String LOC = "api/business/locmgr/", CHECK = "api/business/dailycheck/";
    private final Data d;

    Fleet(Data d) { this.d = d; }

    void routes(Map<String, Route> m) {
        m.put("api/business/home/gethomecount", this::homeCount);
        m.put("api/business/home/systempresentation", this::presentation);
        m.put(LOC + "departmentchoice", this::departments);
        m.put(LOC + "getvehclistbyplates", r -> {
            String text = r.p("plates") == null ? "" : r.p("plates").trim().toUpperCase();
            List<Object> l = new ArrayList<>();
            for (Data.Vehicle v : d.vehicles(r.user.RC_ID))
                if (v.V_PLATES.toUpperCase().contains(text)) l.add(map("id", v.V_ID, "text", v.V_PLATES));
            return l;
        });
        m.put(LOC + "getcurrentvehclist", this::currentList);
        m.put(LOC + "getvehcstatus", this::status);
        m.put(LOC + "getcurrenttrackgps", r -> {
            Data.Vehicle v = vehicle(r);
            Data.Trip t = v == null ? null : d.latestTrip(v);
            return t == null ? new ArrayList<>() : points(t);
        });
        m.put(LOC + "gethistoricalposition", r -> {
            Data.Vehicle v = vehicle(r);
            Long at = Data.parse(r.p("date"));
            if (at != null && r.p("date").trim().length() == 16) at += Data.MINUTE - 1;
            if (v == null || at == null) return new ArrayList<>();
            Data.Point p = d.pointAt(v, at);
            // No point yet at that time: the vehicle with a zero position, which the app reads as no GPS fix.
            return Arrays.asList(map("V_PLATES", v.V_PLATES, "VL_GPSSPEED", p == null ? 0 : p.speed, "VL_LAT", p == null ? 0 : p.lat,
                    "VL_LONG", p == null ? 0 : p.lng, "VL_TIME", p == null ? "" : Data.fmt(p.t), "VL_GPSDRCT", p == null ? "" : p.drct));
        });
        m.put(LOC + "gettracklist", this::trackList);
        m.put(LOC + "getgpslist", r -> {
            Data.Vehicle v = vehicle(r);
            if (v != null) for (Data.Trip t : v.trips) if (t.id.equals(r.p("vtId"))) return points(t);
            return new ArrayList<>();
        });
        m.put("api/risk/car-location-list", this::driverCars);
        m.put(CHECK + "getlist", this::checkList);
        m.put(CHECK + "getdailycheckproject", this::checkProjects);
        m.put(CHECK + "uploadatt", r -> {
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(r.p("CTF_PICTURESTREAM") == null ? "" : r.p("CTF_PICTURESTREAM"));
            } catch (IllegalArgumentException e) {
                img = new byte[0];
            }
            if (img.length == 0) return map("Code", 1, "Message", "图片数据无效");
            String code = String.format("att-%04d", d.attachments.size() + 1);
            d.attachments.put(code, img);
            return map("Code", 0, "Message", code);
        });
        m.put(CHECK + "add", this::addCheck);
        m.put("api/business/appdailycheck/getrecord", this::checkRecords);
    }

    private Object homeCount(Req r) {
        int[] n = new int[4];
        for (Data.Vehicle v : d.vehicles(r.user.RC_ID)) {
            n[0]++;
            if (v.VS_STATUS >= 1 && v.VS_STATUS <= 3) n[v.VS_STATUS]++;
        }
        return map("Count", n[0], "OnLineCount", n[1], "StopCount", n[2], "OffLineCount", n[3]);
    }

    /** One row per day for the last seven days, oldest first, summed over the trips that ended that day. */
    private Object presentation(Req r) {
        List<Object> rows = new ArrayList<>();
        long today = Data.dayStart(System.currentTimeMillis());
        for (int i = 6; i >= 0; i--) {
            String day = Data.day(today - i * Data.DAY + Data.DAY / 2);
            double km = 0, oil = 0, idle = 0;
            int idling = 0, speeding = 0, racing = 0, count = 0;
            for (Data.Vehicle v : d.vehicles(r.user.RC_ID)) for (Data.Trip t : v.trips) {
                if (!Data.day(t.end).equals(day)) continue;
                km += t.km; oil += t.oil; idle += t.idle;
                idling += t.idling; speeding += t.speeding; racing += t.racing; count++;
            }
            rows.add(map("VT_ENDTIME", day, "VT_TOTALMILEAGE", Math.round(km), "VT_CUMULATIVEOIL", Math.round(oil),
                    "VT_IDLEFUEL", one(idle), "VT_IDLINGCOUNT", idling, "VT_SPEEDINGCOUNT", speeding,
                    "VEHCTRACKCOUNT", count, "VT_DRAGRACINGCOUNT", racing));
        }
        return rows;
    }

    /** The user's company as a node; with mIdList, the children of that company or department. */
    private Object departments(Req r) {
        String id = r.p("mIdList");
        Data.Company c = d.company(r.user.RC_ID);
        List<Object> l = new ArrayList<>();
        if (id == null || id.trim().isEmpty()) {
            l.add(map("id", c.RC_ID, "name", c.RC_NAME, "tag", "", "tag1", c.RC_ID));
        } else {
            String parent = id.trim().equals(c.RC_ID) ? null : id.trim();
            for (Data.Dept x : d.seed.departments)
                if (x.RC_ID.equals(c.RC_ID) && (parent == null ? x.parent == null : parent.equals(x.parent)))
                    l.add(map("id", x.CD_ID, "name", x.CD_NAME, "tag", x.CD_ID, "tag1", x.RC_ID));
        }
        return map("aaData", l);
    }

    private Object currentList(Req r) {
        String vId = r.f("vId"), rc = r.f("rcId"), dept = r.f("companydeptCode");
        List<Object> l = new ArrayList<>();
        for (Data.Vehicle v : d.vehicles(r.user.RC_ID)) {
            if (vId != null ? !vId.equals(v.V_ID) : rc == null || !rc.equals(v.RC_ID) || dept != null && !d.under(v.CD_ID, dept)) continue;
            Data.Point p = d.pointAt(v, Long.MAX_VALUE);
            l.add(map("V_ID", v.V_ID, "V_PLATES", v.V_PLATES, "VS_STATUS", v.VS_STATUS, "VS_STATUSTEXT", Data.statusName(v.VS_STATUS),
                    "VS_UPDATETIME", p == null ? "" : Data.fmt(p.t), "VS_GPSDRCT", p == null ? "" : p.drct,
                    "VS_LAT", String.format(Locale.ROOT, "%.6f", p == null ? 0 : p.lat),
                    "VS_LONG", String.format(Locale.ROOT, "%.6f", p == null ? 0 : p.lng), "CD_ID", d.deptName(v.CD_ID)));
        }
        return l;
    }

    private Object status(Req r) {
        Data.Vehicle v = vehicle(r);
        Data.Point p = v == null ? null : d.pointAt(v, Long.MAX_VALUE);
        Data.Trip t = v == null ? null : d.latestTrip(v);
        return map("V_PLATES", v == null ? "" : v.V_PLATES, "VS_LAT", p == null ? 0 : p.lat, "VS_LONG", p == null ? 0 : p.lng,
                "VS_GPSDRCT", p == null ? "" : p.drct, "VS_LASTTRACKTIME", p == null ? "" : Data.fmt(p.t),
                "VT_STARTTIME", t == null ? "" : Data.fmt(t.start), "VT_TOTALTIME", t == null ? 0 : t.min,
                "VS_STATUS", v == null ? 3 : v.VS_STATUS);
    }

    private Object trackList(Req r) {
        Data.Vehicle v = vehicle(r);
        Long from = Data.parse(r.p("startDate")), to = Data.parse(r.p("endDate"));
        List<Object> l = new ArrayList<>();
        if (v != null) for (Data.Trip t : v.trips) {
            if (from != null && t.end < from || to != null && t.start > to) continue;
            long s = (t.end - t.start) / 1000;
            l.add(map("VT_ID", t.id, "VT_STARTTIME", Data.fmt(t.start), "VT_ENDTIME", Data.fmt(t.end),
                    "VT_TOTALTIME", String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60),
                    "VT_TOTALMILEAGE", one(t.km), "VT_AVGSPEED", one(t.km / (s / 3600.0)), "VT_CUMULATIVEOIL", one(t.oil)));
        }
        return l;
    }

    /** The vehicles driven by the user's driver; an empty body when the user has no driver. */
    private Object driverCars(Req r) {
        if (r.user.E_ID == null || r.user.E_ID.isEmpty()) return new Backend.Raw(new byte[0], "text/plain");
        String plate = r.f("plateNo"), imei = r.f("imei");
        List<Object> rows = new ArrayList<>();
        for (Data.Vehicle v : d.seed.vehicles) {
            if (!r.user.E_ID.equals(v.E_ID) || plate != null && !v.V_PLATES.toUpperCase().contains(plate.toUpperCase())
                    || imei != null && !v.imei.contains(imei)) continue;
            Data.Point p = d.pointAt(v, Long.MAX_VALUE);
            Data.Trip t = d.latestTrip(v);
            rows.add(map("imei", v.imei, "plateNo", v.V_PLATES, "address", t == null ? "" : t.place,
                    "locTime", p == null ? "" : Data.fmt(p.t), "latitude", p == null ? 0 : p.lat,
                    "longitude", p == null ? 0 : p.lng, "carStatus", String.valueOf(v.VS_STATUS)));
        }
        int limit = Math.max(1, r.num("limit", 10)), from = Math.min(rows.size(), Math.max(0, r.num("skip", 0)) * limit);
        return map("code", 200, "info", "ok", "aaData", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit))));
    }

    // ---- daily checks

    private Object checkList(Req r) {
        String key = r.f("key");
        List<Object> rows = new ArrayList<>();
        for (Data.Vehicle v : d.vehicles(r.user.RC_ID)) {
            if (key != null && !v.V_PLATES.toUpperCase().contains(key.toUpperCase())) continue;
            Data.Check c = null;
            for (Data.Check x : d.seed.checks) if (x.V_ID.equals(v.V_ID) && (c == null || x.created >= c.created)) c = x;
            rows.add(map("V_ID", v.V_ID, "V_PLATES", v.V_PLATES, "V_SERSTATUS", v.V_SERSTATUS,
                    "VL_NAME", d.dictText(Data.MODEL, v.model), "VL_PROPERTY", v.VL_PROPERTY, "D_DEPT", d.deptName(v.CD_ID),
                    "D_NAME", d.driverName(v.E_ID), "V_MILEAGE", String.valueOf(Math.round(d.mileage(v))),
                    "DC_ID", c == null ? "" : c.DC_ID, "DC_CREATER", c == null ? "" : d.nick(c.by),
                    "DC_CREATETIME", c == null ? "" : Data.fmt(c.created)));
        }
        return page(rows, r);
    }

    /** The check items; with mIdList=DC_ID, that check's items with their results, its remarks and photos. */
    private Object checkProjects(Req r) {
        String id = r.p("mIdList");
        Data.Check c = null;
        if (id != null && !id.trim().isEmpty()) {
            for (Data.Check x : d.seed.checks) if (x.DC_ID.equals(id.trim())) c = x;
            Data.Vehicle v = c == null ? null : d.vehicle(c.V_ID);
            if (v == null || !v.RC_ID.equals(r.user.RC_ID)) return null;
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, String> p : d.seed.checkProjects) {
            Map<String, Object> item = map("DCP_PROJECT", p.get("DCP_PROJECT"), "D_TEXT", p.get("D_TEXT"),
                    "D_DESC", p.get("D_DESC"), "D_VALUE", p.get("D_VALUE"));
            if (c != null) item.put("DC_RESULT", normal(c).contains(p.get("DCP_PROJECT")) ? "1" : "2");
            items.add(item);
        }
        if (c == null) return map("aaData", map("projectList", items, "remarks", ""));
        List<String> pics = new ArrayList<>();
        for (String code : c.pics) pics.add(r.base + "upload/" + code);
        return map("aaData", map("projectList", items, "remarks", c.remarks, "pictures", pics));
    }

    private Object addCheck(Req r) {
        Data.Vehicle v = d.vehicle(r.p("V_ID"));
        if (v == null || !v.RC_ID.equals(r.user.RC_ID)) return result(false, "请选择本单位的车辆");
        Long date = Data.parse(r.p("DC_CHECKDATE"));
        if (date == null) return result(false, "检查日期格式不正确");
        List<String> known = new ArrayList<>();
        for (Map<String, String> p : d.seed.checkProjects) known.add(p.get("DCP_PROJECT"));
        String normal = r.p("DC_CHECKPROJECT") == null ? "" : r.p("DC_CHECKPROJECT").trim();
        for (String n : normal.isEmpty() ? new String[0] : normal.split(","))
            if (!known.contains(n.trim())) return result(false, "未知的检查项目：" + n);
        String paths = r.p("DC_PICTUREPATH") == null ? "" : r.p("DC_PICTUREPATH").trim();
        List<String> pics = new ArrayList<>();
        for (String code : paths.isEmpty() ? new String[0] : paths.split(";")) {
            if (!d.attachments.containsKey(code.trim())) return result(false, "图片不存在：" + code);
            pics.add(code.trim());
        }
        Data.Check c = new Data.Check();
        c.DC_ID = String.valueOf(d.nextCheck++);
        c.V_ID = v.V_ID;
        c.by = r.user.U_ID;
        c.normal = normal;
        c.remarks = r.p("DC_REMARKS") == null ? "" : r.p("DC_REMARKS");
        c.date = Data.dayStart(date);
        c.created = System.currentTimeMillis();
        c.pics = pics;
        d.seed.checks.add(c);
        return result(true, "登记成功");
    }

    private Object checkRecords(Req r) {
        Data.Vehicle v = vehicle(r);
        Long from = Data.parse(r.p("startFromTime")), to = Data.parse(r.p("startToTime"));
        List<Data.Check> hits = new ArrayList<>();
        if (v != null) for (Data.Check c : d.seed.checks)
            if (c.V_ID.equals(v.V_ID) && (from == null || c.date >= Data.dayStart(from)) && (to == null || c.date <= Data.dayStart(to)))
                hits.add(c);
        hits.sort((a, b) -> Long.compare(b.created, a.created));
        List<Object> rows = new ArrayList<>();
        for (Data.Check c : hits) {
            StringBuilder project = new StringBuilder();
            for (Map<String, String> p : d.seed.checkProjects)
                project.append(project.length() > 0 ? "," : "").append(normal(c).contains(p.get("DCP_PROJECT")) ? "1" : "2");
            rows.add(map("DC_ID", c.DC_ID, "DC_CHECKDATE", Data.fmt(c.date), "DC_CREATER", d.nick(c.by),
                    "DC_REMARKS", c.remarks, "DC_PROJECT", project.toString()));
        }
        return map("aaData", rows);
    }

    // ---- helpers

    private static List<String> normal(Data.Check c) {
        List<String> l = new ArrayList<>();
        if (c.normal != null) for (String s : c.normal.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        return l;
    }

    /** The vehicle named by vId when it belongs to the user's company. */
    private Data.Vehicle vehicle(Req r) {
        Data.Vehicle v = d.vehicle(r.p("vId"));
        return v != null && v.RC_ID.equals(r.user.RC_ID) ? v : null;
    }

    private static List<Object> points(Data.Trip t) {
        List<Object> l = new ArrayList<>();
        for (Data.Point p : t.pts) l.add(map("VL_LAT", p.lat, "VL_LONG", p.lng));
        return l;
    }

    private static String one(double x) { return String.format(Locale.ROOT, "%.1f", x); }
}
