package vulture.sharing.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Points of a drawn line, in the board's 0..1000 space. Width (w) and colour (c, "#rrggbbaa")
 * are set only where they change.
 */
public class LineMessage extends BaseMessage {

    private List<PointInfo> p = new ArrayList<PointInfo>();

    public LineMessage() {
        super(1);
    }

    public List<PointInfo> getP() {
        return p;
    }

    public static class PointInfo {
        private int x;
        private int y;
        private Integer w;
        private String c;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public Integer getW() {
            return w;
        }

        public void setW(Integer w) {
            this.w = w;
        }

        public String getC() {
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }
    }
}
