/*
 * GolfDataServer: a small stand-in for the golf weather data server that the app downloads from
 * (http://data.golfcast.example/GOLF/xmldata/v2.0.9/...). It answers the seven requests described
 * in shared/DATA-FORMATS.md, plus the PNG images and ad pages its own answers name, all computed
 * per request from the table stubs/clubs.txt (clubs, courses, holes, ads, labels). Unknown paths
 * and club numbers get 404.
 *
 * Run from the repository root (JDK 17, JDK classes only):
 *     java stubs/GolfDataServer.java                      (127.0.0.1:80, table stubs/clubs.txt)
 * and point the host at it with -Djdk.net.hosts.file=stubs/hosts.
 *
 * Weather rule (deterministic, Korean time: zone Asia/Seoul), for club num, date d and hour h:
 *   profile p = num % 5 sets the character of the club's weather (icon codes as the app's
 *   conditionsArr: 1-4 clear to cloudy, 5 rain, 6 yellow dust, 7 snow, 8 sleet, 9 shower, 10 haze):
 *     p  icons cycled  base temp  humidity      so these ads fire (besides UNCONDITIONAL)
 *     0  1,2,3         21         45..55        SERENITY (15,27)
 *     1  5,9 (rain)    16         85..95        RAIN
 *     2  6,10 (dust)   19         40..50        SNOW slot (the app shows it on dust icons)
 *     3  4 (cloudy)     1         45..55        COLD (below 5)
 *     4  1,2           33         20..30        HOT (30 and above) and DRY (30 and below)
 *   icon     = icons[(day + h/6 + num) % icons.length]           (day = days since 1970-01-01)
 *   temp     = base + ((7*day + 3*num) % 3 - 1) - 2*cos(2*pi*(h-3)/24)   (coolest 03h, warmest 15h)
 *   humidity = humidity low + (day + h + num) % 11
 *   wind     = 1.0 + 0.7*((3*day + h + 5*num) % 8) m/s, from angle (73*num + 29*day + 11*h) % 360
 *   rainfall = 0.2*(1 + (day+h) % 6) mm an hour on rain/snow icons (5,7,8,9), else 0;
 *   rain probability = 60 + 5*((day+h) % 7) on those icons, else 10*((day+h+num) % 3)
 *   golf index = 5, -3 on rain/snow, -2 on dust/haze, -1 on cloudy (4), -1 below 5 or from 30 degrees,
 *                -1 from wind 5 m/s; kept in 1..5.
 * A day's forecast uses noon for icon and golf index, the day's min/max temperature, max rain
 * probability and summed rainfall; morning/day/evening are hours 6-11, 12-17, 18-23. The week
 * (WD_1..WD_5) holds the five days after the day after tomorrow (today+3 .. today+7).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class GolfDataServer {
    static final ZoneId KST = ZoneId.of("Asia/Seoul");
    static final String HOST = "http://data.golfcast.example";
    static final String BASE = "/GOLF/xmldata/v2.0.9/", IMG = "/GOLF/img/", PAGE = "/GOLF/ad/";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyyMMddHH");
    static final DateTimeFormatter TM = DateTimeFormatter.ofPattern("uuuuMMddHHmmss");

    record Hole(int par, int bearing, String manual) {}
    record Course(String name, List<Hole> holes) {}
    record Club(int num, String region, String name, String addr, String tel, String open,
                String charge, boolean aws, List<Course> courses) {}
    record Ad(String key, String title, String sub) {}

    static final Map<Integer, Club> clubs = new LinkedHashMap<>();
    static final List<Ad> ads = new ArrayList<>();
    static final Set<String> images = new HashSet<>();
    static String[] dirs, words;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        load(Path.of("stubs/clubs.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", GolfDataServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("GolfDataServer: " + clubs.size() + " clubs on http://127.0.0.1:80" + BASE);
    }

    static void load(Path table) throws IOException {
        Club club = null;
        Course course = null;
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "DIRS" -> dirs = Arrays.copyOfRange(f, 1, 17);
                case "WORDS" -> words = Arrays.copyOfRange(f, 1, 4);
                case "AD" -> ads.add(new Ad(f[1], f[2], f[3]));
                case "CLUB" -> clubs.put(Integer.parseInt(f[1]), club = new Club(Integer.parseInt(f[1]), f[2], f[3],
                        f[4], f[5], f[6], f[7], f[8].equals("Y"), new ArrayList<>()));
                case "COURSE" -> club.courses().add(course = new Course(f[1], new ArrayList<>()));
                case "HOLE" -> course.holes().add(new Hole(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
                default -> throw new IllegalArgumentException("bad table line: " + line);
            }
        }
        for (Club c : clubs.values()) {
            images.add("logo_" + c.num());
            for (int k = 1; k <= c.courses().size(); k++)
                for (int h = 1; h <= c.courses().get(k - 1).holes().size(); h++) images.add(holeImage(c.num(), k, h));
        }
        for (Ad a : ads) images.add("ad_" + a.key().toLowerCase(Locale.ROOT));
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            try {
                if (path.startsWith(BASE)) {
                    String body = answer(path.substring(BASE.length()), q);
                    if (body != null) {
                        send(ex, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<MELSARA>\n"
                                + body + "</MELSARA>\n").getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                } else if (path.startsWith(IMG) && path.endsWith(".png") && images.contains(path.substring(IMG.length(), path.length() - 4))) {
                    send(ex, "image/png", png(path.substring(IMG.length())));
                    return;
                } else if (path.startsWith(PAGE) && path.endsWith(".html")) {
                    String key = path.substring(PAGE.length(), path.length() - 5);
                    for (Ad a : ads)
                        if (a.key().toLowerCase(Locale.ROOT).equals(key)) {
                            send(ex, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(a.title())
                                    + "</title></head><body><h1>" + esc(a.title()) + "</h1></body></html>\n").getBytes(StandardCharsets.UTF_8));
                            return;
                        }
                }
            } catch (RuntimeException e) { // bad num or tm: treated like an unknown path
            }
            byte[] msg = "not found\n".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
        }
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    /** 64x64 PNG in one colour taken from the image name's hash. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- answers -------------------------------------------------------------------------------

    /** The elements inside <MELSARA>, or null for an unknown request. */
    static String answer(String name, Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        LocalDateTime now = LocalDateTime.now(KST);
        switch (name) {
            case "getXML_GolfAreaInfo.php" -> {
                Map<String, List<Club>> regions = new LinkedHashMap<>();
                for (Club c : clubs.values()) regions.computeIfAbsent(c.region(), r -> new ArrayList<>()).add(c);
                regions.forEach((region, list) -> {
                    sb.append("<AREA>").append(el("ADDR1", region)).append(el("LISTCNT", list.size()));
                    for (int i = 0; i < list.size(); i++) {
                        Club c = list.get(i);
                        sb.append(el("GOLF_" + (i + 1), c.num() + "#" + c.name() + "#" + logo(c)));
                    }
                    sb.append("</AREA>\n");
                });
            }
            case "getXML_GolfList.php" -> clubs.values().forEach(c -> {
                sb.append("<GOLF>").append(el("GOLFNUM", c.num())).append(el("GOLFNAME", c.name()))
                  .append(el("GOLFADDR", c.addr())).append("<COURSES>");
                for (Course k : c.courses())
                    sb.append("<COURSE>").append(el("NAME", k.name())).append(el("HOLECNT", k.holes().size()))
                      .append(el("PAR", join(k.holes(), h -> h.par()))).append("</COURSE>");
                sb.append("</COURSES></GOLF>\n");
            });
            case "getXML_GolfCurrent.php" -> {
                Club c = club(q);
                Wx w = wx(c.num(), now.toLocalDate(), now.getHour());
                sb.append(el("FLAG", c.aws() ? "Y" : "N")).append('\n').append(el("DATE", now.format(HOUR))).append('\n')
                  .append(el("NOW", w.icon + "#" + fmt1(w.temp) + "#" + dirs[(int) Math.floor((w.angle + 11.25) / 22.5) % 16]
                        + "#" + fmt1(w.wind) + "#" + w.humi + "#" + fmt1(w.rain) + "#" + w.golf() + "#" + w.angle)).append('\n')
                  .append(el("COURSECNT", c.courses().size())).append("\n<COURSES>\n");
                for (int k = 1; k <= c.courses().size(); k++) {
                    Course course = c.courses().get(k - 1);
                    sb.append("<COURSE>").append(el("NAME", course.name())).append(el("HOLECNT", course.holes().size())).append("<HOLES>");
                    for (int h = 1; h <= course.holes().size(); h++) {
                        Hole hole = course.holes().get(h - 1);
                        sb.append("<HOLE>").append(el("HOLENUM", h)).append(el("PAR", hole.par())).append(el("DEGREE", hole.bearing()))
                          .append(el("HOLEIMG", HOST + IMG + holeImage(c.num(), k, h) + ".png")).append(el("MANUAL", hole.manual())).append("</HOLE>");
                    }
                    sb.append("</HOLES></COURSE>\n");
                }
                sb.append("</COURSES>\n");
            }
            case "getXML_GolfForecast.php" -> {
                Club c = club(q);
                LocalDate today = now.toLocalDate();
                String[] dayTags = {"TODATE", "TMDATE", "ATDATE"}, partTags = {"LST", "LSW", "LSA"};
                for (int i = 0; i < 3; i++) sb.append(el(dayTags[i], day(c.num(), today.plusDays(i)))).append('\n');
                for (int i = 0; i < 3; i++) {
                    for (int part = 0; part < 3; part++) {
                        List<Wx> hours = hours(c.num(), today.plusDays(i), 6 + 6 * part, 12 + 6 * part);
                        sb.append(el(partTags[i] + "_" + (part + 1), hours.get(3).icon + "#" + low(hours) + "#" + high(hours)));
                    }
                    sb.append('\n');
                }
                for (int i = 1; i <= 5; i++) sb.append(el("WD_" + i, day(c.num(), today.plusDays(2 + i)))).append('\n');
            }
            case "getXML_GolfReserve.php" -> {
                Club c = club(q);
                LocalDateTime t = LocalDateTime.parse(q.get("tm"), TM).truncatedTo(ChronoUnit.HOURS);
                List<Wx> six = new ArrayList<>();
                List<String> hrs = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    LocalDateTime ti = t.plusHours(i);
                    six.add(wx(c.num(), ti.toLocalDate(), ti.getHour()));
                    hrs.add(String.format(Locale.ROOT, "%02d", ti.getHour()));
                }
                sb.append(el("DATE", t.format(DAY))).append(el("HOUR", String.join("#", hrs)))
                  .append(el("ICON", join(six, w -> w.icon))).append(el("TEMP", join(six, w -> Math.round(w.temp))))
                  .append(el("HUMI", join(six, w -> w.humi))).append(el("WINDSPEED", join(six, w -> fmt1(w.wind))))
                  .append(el("RAINFALL", join(six, w -> fmt1(w.rain)))).append(el("RAINPROB", join(six, w -> w.prob))).append('\n');
            }
            case "getXML_GolfInfo.php" -> {
                Club c = club(q);
                int holes = c.courses().stream().mapToInt(k -> k.holes().size()).sum();
                sb.append(el("GOLFNAME", c.name())).append(el("ADDR", c.addr())).append(el("TEL", c.tel()))
                  .append(el("HOLE", holes + words[2])).append(el("AWS", c.aws() ? words[0] : words[1]))
                  .append(c.open().equals("-") ? "" : el("OPENTIME", c.open()))
                  .append(el("CHARGE", c.charge())).append(el("LOGO", logo(c))).append('\n');
            }
            case "getXML_AdInfo.php" -> ads.forEach(a -> {
                String key = a.key().toLowerCase(Locale.ROOT);
                sb.append("<AD_").append(a.key()).append('>').append(el("title", a.title())).append(el("apply", "TRUE"))
                  .append(a.sub().equals("-") ? "" : el("subcondition", a.sub()))
                  .append(el("image", HOST + IMG + "ad_" + key + ".png")).append(el("url", HOST + PAGE + key + ".html"))
                  .append("</AD_").append(a.key()).append(">\n");
            });
            default -> { return null; }
        }
        return sb.toString();
    }

    static Club club(Map<String, String> q) {
        Club c = clubs.get(Integer.parseInt(q.get("num")));
        if (c == null) throw new NoSuchElementException("no club " + q.get("num"));
        return c;
    }

    static String logo(Club c) { return HOST + IMG + "logo_" + c.num() + ".png"; }

    static String holeImage(int num, int course, int hole) { return "hole_" + num + "_" + course + "_" + hole; }

    static String el(String tag, Object value) { return "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">"; }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static <T> String join(List<T> list, Function<T, Object> f) {
        StringJoiner j = new StringJoiner("#");
        for (T t : list) j.add(String.valueOf(f.apply(t)));
        return j.toString();
    }

    static String fmt1(double v) {
        double r = Math.round(v * 10) / 10.0;
        return String.format(Locale.ROOT, "%.1f", r == 0 ? 0.0 : r);
    }

    // ---- weather -------------------------------------------------------------------------------

    static final int[][] ICONS = {{1, 2, 3}, {5, 9}, {6, 10}, {4}, {1, 2}};
    static final int[] BASE_TEMP = {21, 16, 19, 1, 33}, HUMI_LOW = {45, 85, 40, 45, 20};

    record Wx(int icon, double temp, int humi, double wind, int angle, double rain, int prob) {
        int golf() {
            int g = 5 - (wet(icon) ? 3 : icon == 6 || icon == 10 ? 2 : icon == 4 ? 1 : 0);
            if (temp < 5 || temp >= 30) g--;
            if (wind >= 5) g--;
            return Math.max(1, Math.min(5, g));
        }
    }

    static boolean wet(int icon) { return icon == 5 || icon == 7 || icon == 8 || icon == 9; }

    static Wx wx(int num, LocalDate d, int h) {
        int p = num % 5;
        long day = d.toEpochDay();
        int icon = ICONS[p][(int) ((day + h / 6 + num) % ICONS[p].length)];
        double temp = BASE_TEMP[p] + ((7 * day + 3 * num) % 3 - 1) - 2 * Math.cos(2 * Math.PI * (h - 3) / 24);
        int humi = HUMI_LOW[p] + (int) ((day + h + num) % 11);
        double wind = 1.0 + 0.7 * ((3 * day + h + 5 * num) % 8);
        int angle = (int) ((73L * num + 29 * day + 11L * h) % 360);
        boolean wet = wet(icon);
        double rain = wet ? 0.2 * (1 + (day + h) % 6) : 0;
        int prob = wet ? 60 + 5 * (int) ((day + h) % 7) : 10 * (int) ((day + h + num) % 3);
        return new Wx(icon, temp, humi, wind, angle, rain, prob);
    }

    static List<Wx> hours(int num, LocalDate d, int from, int to) {
        List<Wx> list = new ArrayList<>();
        for (int h = from; h < to; h++) list.add(wx(num, d, h));
        return list;
    }

    static long low(List<Wx> l) { return Math.round(l.stream().mapToDouble(Wx::temp).min().orElse(0)); }

    static long high(List<Wx> l) { return Math.round(l.stream().mapToDouble(Wx::temp).max().orElse(0)); }

    /** yyyyMMdd#icon#low#high#rainProb#rainfall#golfIndex */
    static String day(int num, LocalDate d) {
        List<Wx> all = hours(num, d, 0, 24);
        Wx noon = all.get(12);
        return d.format(DAY) + "#" + noon.icon + "#" + low(all) + "#" + high(all) + "#"
                + all.stream().mapToInt(Wx::prob).max().orElse(0) + "#" + fmt1(all.stream().mapToDouble(Wx::rain).sum()) + "#" + noon.golf();
    }
}
