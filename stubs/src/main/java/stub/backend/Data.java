// Stands in for the company's backend: its data, held in memory and seeded from seed.json.
package stub.backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {
    static final long MINUTE = 60000L, DAY = 24 * 60 * MINUTE;
    static final String PROGRESS = "车辆调度进度", MODEL = "登记车型", REASON = "用车事由";

    static class Company { String RC_ID, RC_NAME, RC_TYPE; }
    static class Dept { String CD_ID, CD_NAME, RC_ID, parent; }
    static class Driver { String E_ID, name; }
    static class User { String U_ID, loginName, password, U_NICK, RC_ID, CD_ID, E_ID; List<String> funList; }
    static class Route { String a, b; double[][] points; }
    static class Version { String version; }
    static class Point { double lat, lng; long t; int speed; String drct; }

    static class Vehicle {
        String V_ID, V_PLATES, model, RC_ID, CD_ID, E_ID, imei, V_SERSTATUS, VL_PROPERTY;
        double odometer;
        int VS_STATUS;
        transient List<Trip> trips = new ArrayList<>();
    }

    /** A trip ends "ago" (days, then HH:mm) before the server starts and lasts "min" minutes along a route. */
    static class Trip {
        String V, route, ago;
        boolean back;
        int min, idling, speeding, racing;
        double oil, idle;
        transient String id, place;
        transient long start, end;
        transient double km;
        transient List<Point> pts = new ArrayList<>();
    }

    static class Check {
        String V_ID, by, at, normal, remarks;
        transient String DC_ID;
        transient long date, created;
        transient List<String> pics = new ArrayList<>();
    }

    static class Application {
        String VA_ID, creator, CD_ID, RC_ID, model, reason, begin, end, caption, created, scheduleTime, V_ID;
        int status;
        List<String[]> ops = new ArrayList<>();
    }

    /** A seeded application: submitted by "by" at "at", then taken through the actions in "then". */
    static class AppSeed {
        String by, at, V_MODEL, VA_REASON, VA_USETIMEBEGIN, VA_USETIMEEND, VA_USECAPTION;
        List<Map<String, String>> then = new ArrayList<>();
    }

    static class Seed {
        List<Company> companies; List<Dept> departments; List<Driver> drivers; List<User> users;
        Map<String, List<String[]>> dictionaries; List<Map<String, String>> checkProjects; List<Version> appVersions;
        Map<String, Route> routes; List<Vehicle> vehicles; List<Trip> trips; List<AppSeed> applications; List<Check> checks;
    }

    final Seed seed;
    final long loaded = System.currentTimeMillis();
    final List<Application> apps = new ArrayList<>();
    final Map<String, byte[]> attachments = new LinkedHashMap<>();
    int nextApp = 1001, nextCheck = 5001;

    Data() {
        try (Reader in = new InputStreamReader(Data.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        List<Trip> all = new ArrayList<>(seed.trips);
        for (Trip t : all) buildTrip(t);
        all.sort(Comparator.comparingLong(t -> t.start));
        int id = 3001;
        for (Trip t : all) {
            t.id = String.valueOf(id++);
            vehicle(t.V).trips.add(t);
        }
        for (Check c : seed.checks) {
            c.DC_ID = String.valueOf(nextCheck++);
            c.created = rel(c.at);
            c.date = dayStart(c.created);
        }
    }

    private void buildTrip(Trip t) {
        Route r = seed.routes.get(t.route);
        t.end = loaded - agoMillis(t.ago);
        t.start = t.end - t.min * MINUTE;
        t.place = t.back ? r.a : r.b;
        int n = r.points.length;
        for (int i = 0; i < n; i++) {
            double[] p = r.points[t.back ? n - 1 - i : i];
            Point pt = new Point();
            pt.lat = p[0];
            pt.lng = p[1];
            pt.t = t.start + (t.end - t.start) * i / (n - 1);
            t.pts.add(pt);
        }
        for (int i = 0; i < n; i++) {
            Point a = t.pts.get(i == 0 ? 0 : i - 1), b = t.pts.get(i == 0 ? 1 : i);
            double km = km(a, b);
            if (i > 0) {
                t.km += km;
                t.pts.get(i).speed = (int) Math.round(km / ((b.t - a.t) / 3600000.0));
            }
            t.pts.get(i).drct = heading(a, b);
        }
    }

    // ---- lookups

    Company company(String id) { for (Company c : seed.companies) if (c.RC_ID.equals(id)) return c; return null; }
    Dept dept(String id) { for (Dept c : seed.departments) if (c.CD_ID.equals(id)) return c; return null; }
    User user(String id) { for (User u : seed.users) if (u.U_ID.equals(id)) return u; return null; }
    Vehicle vehicle(String id) { for (Vehicle v : seed.vehicles) if (v.V_ID.equals(id)) return v; return null; }
    Application app(String id) { for (Application a : apps) if (a.VA_ID.equals(id)) return a; return null; }

    User userByLogin(String name) {
        for (User u : seed.users) if (u.loginName.equals(name)) return u;
        return null;
    }

    String driverName(String id) {
        for (Driver d : seed.drivers) if (d.E_ID.equals(id)) return d.name;
        return "";
    }

    String deptName(String id) {
        Dept d = id == null ? null : dept(id);
        return d == null ? "" : d.CD_NAME;
    }

    String nick(String uid) {
        User u = user(uid);
        return u == null ? "" : u.U_NICK;
    }

    /** Whether department id lies in the subtree of department root. */
    boolean under(String id, String root) {
        for (Dept d = id == null ? null : dept(id); d != null; d = d.parent == null ? null : dept(d.parent))
            if (d.CD_ID.equals(root)) return true;
        return false;
    }

    List<String[]> dict(String type) {
        List<String[]> l = seed.dictionaries.get(type);
        return l == null ? Collections.<String[]>emptyList() : l;
    }

    String dictText(String type, String value) {
        for (String[] i : dict(type)) if (i[0].equals(value)) return i[1];
        return "";
    }

    String statusText(int status) { return dictText(PROGRESS, String.valueOf(status)); }

    List<Vehicle> vehicles(String rcId) {
        List<Vehicle> l = new ArrayList<>();
        for (Vehicle v : seed.vehicles) if (v.RC_ID.equals(rcId)) l.add(v);
        return l;
    }

    /** The application holding the vehicle (dispatched or taken), or null when the vehicle is free. */
    Application holder(Vehicle v) {
        for (Application a : apps) if ((a.status == 3 || a.status == 4) && v.V_ID.equals(a.V_ID)) return a;
        return null;
    }

    Trip latestTrip(Vehicle v) { return v.trips.isEmpty() ? null : v.trips.get(v.trips.size() - 1); }

    /** The vehicle's last GPS point at or before time t, or null. */
    Point pointAt(Vehicle v, long t) {
        Point last = null;
        for (Trip tr : v.trips) for (Point p : tr.pts) if (p.t <= t) last = p;
        return last;
    }

    double mileage(Vehicle v) {
        double km = v.odometer;
        for (Trip t : v.trips) km += t.km;
        return km;
    }

    static String statusName(int vsStatus) { return vsStatus == 1 ? "行驶" : vsStatus == 2 ? "停止" : "离线"; }

    // ---- geometry

    static double km(Point a, Point b) {
        double r = Math.PI / 180, dLat = (b.lat - a.lat) * r, dLng = (b.lng - a.lng) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String heading(Point a, Point b) {
        double r = Math.PI / 180;
        double y = Math.sin((b.lng - a.lng) * r) * Math.cos(b.lat * r);
        double x = Math.cos(a.lat * r) * Math.sin(b.lat * r) - Math.sin(a.lat * r) * Math.cos(b.lat * r) * Math.cos((b.lng - a.lng) * r);
        double deg = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        return new String[]{"北", "东北", "东", "东南", "南", "西南", "西", "西北"}[(int) Math.round(deg / 45) % 8];
    }

    // ---- time

    static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t); }
    static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(t); }

    /** Parses yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm or yyyy-MM-dd; null when it is none of them. */
    static Long parse(String s) {
        if (s == null) return null;
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat p = new SimpleDateFormat(f);
            p.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            java.util.Date d = p.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) return d.getTime();
        }
        return null;
    }

    static long dayStart(long t) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return f.parse(f.format(t)).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "d HH:mm": day d relative to the load day (negative is past) at HH:mm. */
    long rel(String spec) {
        String[] p = spec.trim().split("[ :]");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(loaded));
        c.add(Calendar.DATE, Integer.parseInt(p[0]));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[1]));
        c.set(Calendar.MINUTE, Integer.parseInt(p[2]));
        return c.getTimeInMillis();
    }

    /** "d HH:mm": a span of d days and HH:mm. */
    static long agoMillis(String spec) {
        String[] p = spec.trim().split("[ :]");
        return Integer.parseInt(p[0]) * DAY + (Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2])) * MINUTE;
    }

    /** Compares dotted version names numerically ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
