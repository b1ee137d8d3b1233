// Stands in for the company's backend: vehicle applications (VehcApply) and their states.
package stub.backend;

import stub.backend.Backend.Req;
import stub.backend.Backend.Route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.backend.Backend.page;
import static stub.backend.Backend.result;
import static stub.backend.Data.map;

final class Apply {
    private static final String P = "api/business/vehcapply/";
    private final Data d;

    Apply(Data d) {
        this.d = d;
        for (Data.AppSeed s : d.seed.applications) {
            Map<String, List<String>> form = new LinkedHashMap<>();
            form.put("V_MODEL", Backend.list(s.V_MODEL));
            form.put("VA_REASON", Backend.list(s.VA_REASON));
            form.put("VA_USETIMEBEGIN", Backend.list(Data.fmt(d.rel(s.VA_USETIMEBEGIN))));
            form.put("VA_USETIMEEND", Backend.list(Data.fmt(d.rel(s.VA_USETIMEEND))));
            form.put("VA_USECAPTION", Backend.list(s.VA_USECAPTION));
            String err = add(new Req(form, d.user(s.by), ""), d.rel(s.at));
            String id = String.valueOf(d.nextApp - 1);
            for (Map<String, String> step : s.then) {
                Map<String, List<String>> p = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : step.entrySet()) p.put(e.getKey(), Backend.list(e.getValue()));
                p.put("id", Backend.list(id));
                if (err == null) err = act(step.get("do"), new Req(p, d.user(step.get("by")), ""), d.rel(step.get("at")));
            }
            if (err != null) throw new IllegalStateException("seed application " + id + ": " + err);
        }
    }

    void routes(Map<String, Route> m) {
        m.put(P + "isbinddriver", r -> r.user.E_ID == null || r.user.E_ID.isEmpty()
                ? result(false, "当前用户没有关联驾驶员") : result(true, "已关联驾驶员 " + d.driverName(r.user.E_ID)));
        m.put(P + "getdictionary", r -> {
            List<Object> items = new ArrayList<>();
            for (String[] i : d.dict(r.p("dictType"))) items.add(map("itemText", i[1], "itemValue", i[0]));
            return map("aaData", items);
        });
        m.put(P + "add", r -> {
            String err = add(r, System.currentTimeMillis());
            return result(err == null, err == null ? "申请已提交，等待审批" : err);
        });
        m.put(P + "getmyvehcapplylist", r -> list(r, true));
        for (String name : new String[]{"getapprovallist", "getdistributelist", "getcarconfirmlist", "getreturnconfirmlist"})
            m.put(P + name, r -> list(r, false));
        m.put(P + "getapprovallistinfo", r -> {
            Data.Application a = mine(r);
            if (a == null) return null;
            return map("aaData", map("VA_CREATER", d.nick(a.creator), "CD_ID", d.deptName(a.CD_ID),
                    "V_MODEL", d.dictText(Data.MODEL, a.model), "VV_MODEL", vvModel(a), "V_PLATES", plates(a),
                    "VA_REASON", d.dictText(Data.REASON, a.reason), "VA_USETIMEBEGIN", a.begin, "VA_USETIMEEND", a.end,
                    "VA_PROCESSSTATUS", d.statusText(a.status), "VA_USECAPTION", a.caption));
        });
        m.put(P + "getschedulelist", r -> {
            Data.Application a = mine(r);
            List<Object> ops = new ArrayList<>();
            if (a != null) for (String[] o : a.ops)
                ops.add(map("VAS_OPERTYPE", o[0], "VAS_OPERATOR", o[1], "VAS_OPERATTIME", o[2], "VAS_OPERATCAPTION", o[3]));
            return map("aaData", ops);
        });
        for (final String action : new String[]{"Delete", "Pass", "Overrule", "Distribute", "Recive", "Cancel", "Return"})
            m.put(P + action.toLowerCase(), r -> {
                String err = act(action, r, System.currentTimeMillis());
                return result(err == null, err == null ? done(action) : err);
            });
        m.put(P + "getidlevehclist", r -> {
            List<Object> rows = new ArrayList<>();
            for (Data.Vehicle v : vehicles(r, "companyId")) if (d.holder(v) == null) rows.add(carRow(v, null));
            return page(rows, r);
        });
        m.put(P + "getvehcusestate", r -> {
            String key = r.f("key"), status = r.f("status"), reason = r.f("vaReason");
            List<Object> rows = new ArrayList<>();
            for (Data.Vehicle v : vehicles(r, "rentCompanyId")) {
                Data.Application a = d.holder(v);
                if (key != null && !v.V_PLATES.toUpperCase().contains(key.toUpperCase())) continue;
                if (status != null && (a == null || !status.equals(String.valueOf(a.status)))) continue;
                if (reason != null && (a == null || !reason.equals(a.reason))) continue;
                rows.add(carRow(v, a));
            }
            return page(rows, r);
        });
        m.put(P + "getvehcusestateinfo", r -> {
            Data.Vehicle v = d.vehicle(r.p("vId"));
            if (v == null || !v.RC_ID.equals(r.user.RC_ID)) return null;
            Data.Application a = d.holder(v);
            return map("aaData", map("V_PLATES", v.V_PLATES, "VM_ID", d.dictText(Data.MODEL, v.model),
                    "V_STATUS", a == null ? "空闲" : d.statusText(a.status),
                    "CD_ID", d.deptName(a == null ? v.CD_ID : a.CD_ID), "VA_CREATER", a == null ? "" : d.nick(a.creator),
                    "VA_REASON", a == null ? "" : d.dictText(Data.REASON, a.reason),
                    "VA_USETIMEBEGIN", a == null ? "" : a.begin, "VA_USETIMEEND", a == null ? "" : a.end));
        });
    }

    // ---- applications

    /** Creates an application in state 1 for the request's user; returns an error text or null. */
    private String add(Req r, long now) {
        String model = r.p("V_MODEL"), reason = r.p("VA_REASON"), dept = r.p("CD_ID");
        if (d.dictText(Data.MODEL, model).isEmpty()) return "请选择用车车型";
        if (d.dictText(Data.REASON, reason).isEmpty()) return "请选择用车事由";
        Long begin = Data.parse(r.p("VA_USETIMEBEGIN")), end = Data.parse(r.p("VA_USETIMEEND"));
        if (begin == null || end == null) return "用车时间格式不正确";
        if (end < begin) return "结束时间不能早于开始时间";
        Data.Dept cd = dept == null || dept.trim().isEmpty() ? null : d.dept(dept.trim());
        if (cd != null && !cd.RC_ID.equals(r.user.RC_ID)) return "部门不属于本单位";
        Data.Application a = new Data.Application();
        a.VA_ID = String.valueOf(d.nextApp++);
        a.creator = r.user.U_ID;
        a.RC_ID = r.user.RC_ID;
        a.CD_ID = cd != null ? cd.CD_ID : r.user.CD_ID;
        a.model = model;
        a.reason = reason;
        a.begin = Data.fmt(begin);
        a.end = Data.fmt(end);
        a.caption = r.p("VA_USECAPTION") == null ? "" : r.p("VA_USECAPTION");
        a.created = Data.fmt(now);
        a.status = 1;
        d.apps.add(a);
        log(a, "提交申请", r.user, now, "");
        return null;
    }

    /** Moves an application on by one action of the request's user; returns an error text or null. */
    private String act(String action, Req r, long now) {
        Data.Application a = mine(r);
        if (a == null) return "申请不存在";
        String vId = r.p("vId");
        switch (action) {
            case "Delete":
                if (!a.creator.equals(r.user.U_ID)) return "只能取消自己的申请";
                if (a.status != 1) return refuse(a);
                return move(a, 7, "取消申请", r, now, "");
            case "Pass":
                if (a.status != 1) return refuse(a);
                return move(a, 2, "审批通过", r, now, "");
            case "Overrule":
                if (a.status != 1 && a.status != 2) return refuse(a);
                if (r.f("type") != null && !r.f("type").equals(String.valueOf(a.status))) return "申请状态已变化，请刷新后再试";
                return move(a, 6, "驳回", r, now, r.p("reason") == null ? "" : r.p("reason"));
            case "Distribute":
                if (a.status != 2) return refuse(a);
                Data.Vehicle v = d.vehicle(vId);
                if (v == null || !v.RC_ID.equals(a.RC_ID)) return "请选择本单位的车辆";
                if (d.holder(v) != null) return "该车辆已被占用，请选择其他车辆";
                a.V_ID = v.V_ID;
                return move(a, 3, "派车", r, now, v.V_PLATES);
            case "Recive":
                if (a.status != 3) return refuse(a);
                if (vId != null && !vId.isEmpty() && !vId.equals(a.V_ID)) return "车辆与派车记录不符";
                return move(a, 4, "领车", r, now, plates(a));
            case "Cancel":
                if (a.status != 3) return refuse(a);
                return move(a, 7, "取消领车", r, now, plates(a));
            case "Return":
                if (a.status != 4) return refuse(a);
                if (vId != null && !vId.isEmpty() && !vId.equals(a.V_ID)) return "车辆与派车记录不符";
                return move(a, 5, "还车", r, now, plates(a));
            default:
                return "未知操作";
        }
    }

    private String move(Data.Application a, int status, String op, Req r, long now, String caption) {
        a.status = status;
        log(a, op, r.user, now, caption);
        return null;
    }

    private void log(Data.Application a, String op, Data.User u, long now, String caption) {
        a.scheduleTime = Data.fmt(now);
        a.ops.add(new String[]{op, u.U_NICK, a.scheduleTime, caption});
    }

    private String refuse(Data.Application a) { return "申请当前状态为" + d.statusText(a.status) + "，不能执行此操作"; }

    private static String done(String action) {
        switch (action) {
            case "Delete": return "取消申请成功";
            case "Pass": return "审批通过";
            case "Overrule": return "驳回成功";
            case "Distribute": return "派车成功";
            case "Recive": return "领车成功";
            case "Cancel": return "取消领车成功";
            default: return "还车成功";
        }
    }

    /** The application named by "id" when it belongs to the user's company. */
    private Data.Application mine(Req r) {
        Data.Application a = d.app(r.p("id"));
        return a != null && a.RC_ID.equals(r.user.RC_ID) ? a : null;
    }

    private Object list(Req r, boolean own) {
        String dept = r.f("department"), rc = r.f("companyId"), status = r.f("processStatus"),
                model = r.f("model"), reason = r.f("vaReason");
        List<Data.Application> hits = new ArrayList<>();
        for (Data.Application a : d.apps) {
            if (!a.RC_ID.equals(r.user.RC_ID) || own && !a.creator.equals(r.user.U_ID)) continue;
            if (dept != null && !d.under(a.CD_ID, dept) || rc != null && !rc.equals(a.RC_ID)) continue;
            if (status != null && !status.equals(String.valueOf(a.status))) continue;
            if (model != null && !model.equals(a.model) || reason != null && !reason.equals(a.reason)) continue;
            hits.add(a);
        }
        hits.sort(Comparator.comparing((Data.Application a) -> a.scheduleTime).thenComparing(a -> Integer.valueOf(a.VA_ID)).reversed());
        List<Object> rows = new ArrayList<>();
        for (Data.Application a : hits)
            rows.add(map("VA_ID", a.VA_ID, "VA_CREATER", d.nick(a.creator), "CD_ID", d.deptName(a.CD_ID),
                    "V_MODEL", d.dictText(Data.MODEL, a.model), "VV_MODEL", vvModel(a), "V_PLATES", plates(a), "V_ID", a.V_ID,
                    "VA_REASON", d.dictText(Data.REASON, a.reason), "VA_USETIMEBEGIN", a.begin, "VA_USETIMEEND", a.end,
                    "VA_CREATETIME", a.created, "SCHEDULE", a.status, "SCHEDULE_NAME", d.statusText(a.status),
                    "SCHEDULE_TIME", a.scheduleTime));
        return page(rows, r);
    }

    private String vvModel(Data.Application a) {
        Data.Vehicle v = a.V_ID == null ? null : d.vehicle(a.V_ID);
        return v == null ? "" : d.dictText(Data.MODEL, v.model);
    }

    private String plates(Data.Application a) {
        Data.Vehicle v = a.V_ID == null ? null : d.vehicle(a.V_ID);
        return v == null ? null : v.V_PLATES;
    }

    // ---- vehicles and their use

    /** The user's company's vehicles, filtered by department, the company key given, and model. */
    private List<Data.Vehicle> vehicles(Req r, String companyKey) {
        String dept = r.f("department"), rc = r.f(companyKey), model = r.f("model");
        List<Data.Vehicle> l = new ArrayList<>();
        for (Data.Vehicle v : d.vehicles(r.user.RC_ID))
            if ((dept == null || d.under(v.CD_ID, dept)) && (rc == null || rc.equals(v.RC_ID)) && (model == null || model.equals(v.model)))
                l.add(v);
        return l;
    }

    private Object carRow(Data.Vehicle v, Data.Application a) {
        return map("V_ID", v.V_ID, "V_PLATES", v.V_PLATES, "VM_ID", d.dictText(Data.MODEL, v.model), "CD_ID", d.deptName(v.CD_ID),
                "V_STATUS", a == null ? "空闲" : d.statusText(a.status), "E_ID", v.E_ID);
    }
}
