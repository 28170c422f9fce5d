package com.lansabex.tools.mc.layout;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.geom.LineSegment;
import com.lansabex.tools.mc.geom.Point;
import com.lansabex.tools.mc.layout.layermap.Layer;
import com.lansabex.tools.mc.util.BusBitCharacters;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface Net {

    /**
     * Sentinel for "no index". Entry uses the same Integer.MIN_VALUE, so a real index of that
     * value cannot be told apart from no index.
     */
    int NO_INDEX = Integer.MIN_VALUE;
    /**
     * I-net 구현용 pin 지정을 위한 dummy pin 생성
     * @return Dummy Pin
     */
    Pin           mkDummyPin();
    /**
     * 새로운 Pin을 추가한다.
     * @param layer Layer에 추가
     * @param edge Edge에 추가
     * @param location Pin의 좌표
     * @param edgeSpacing Edge Offset
     */
    Pin           addPin(Layer layer, Edge edge, LineSegment location, int edgeSpacing);
    /**
     * 새로운 Pin을 내부 핀으로 추가한다.
     * @param layer Layer에 추가
     * @param location Pin의 좌표
     */
    Pin           addPin(Layer layer, Point location);
    /**
    * 안테나 룰을 지정한다.
    * @param antenna 해당 net의 안테나 규칙.
    */
    void          setAntenna(List<Antenna> antenna);

    /**
     * 안테나 정보 반환
     */
    List<Antenna> getAntenna();
    /**
     * 지정된 Pin을 삭제한다.
     */
    void          removePin(Pin pin);
    /**
     * Pin 목록 반환
     * @return Pin의 List
     */
    List<Pin>     getPins();
    /**
     * Edge에 위치하지 않는 Pin 목록 반환
     * @return Edge에 위치하지 않는 Pin의 List
     */
    List<Pin>     getPinsNoneEdge();
    /**
     * Pin을 추가한다. getPin()으로 반환된 Pin List를 사용한다.
     * @param pins List 방식으로 복수개의 pin을 추가한다.
     */
    void          addAllPin(List<Pin> pins);
    /**
     * Pin List를 삭제한다.
     */
    void          removeAllPin();
    /**
     * Net의 해쉬코드
     * @return hashCode
     */
    int           hashCode();
    /**
     * Net이 같은지 검사
     * @return 비교 결과
     */
    boolean       equals(final Object obj);
    /**
     * Net의 인덱스 유무 검사
     */
    boolean       hasIndex();
    /**
     * LeafCell이 반환된다.
     * Net의 범위를 비교할 때 사용된다.
     * @return LeafCell
     */
    LeafCell      getLeafCell();
    /**
     * Net의 Base name이 반환된다
     * @return Base name
     */
    String        baseName();
    /**
     * Full name을 반환한다. 인덱스가 있는 경우, 인덱스가 붙여진다.
     * @return Full name of Net
     */
    String        fullName();
    /**
     * Net의 인덱스를 반환한다. 인덱스가 없는 경우 Net.NO_INDEX(Integer min value)를 반환한다.
     * @return Index of Net
     */
    int           index();
    String toString();
    /**
     * enum으로 표현되는 Type을 반환한다.
     * @return Type
     */
    Type          type();
    /**
     * 현재 Net의 type을 지정된 값으로 변경하고 이전 값을 반환한다.
     * @param newType 새로운 타입
     * @return 이전 타입
     */
    Type          changeType(Type newType);
    /**
     * 지정된 postfix가 붙여진 Net의 전체 이름을 반환한다.
     * @param postfix 붙이는 접미사.
     * @return Full name with postfix
     */
    String        getName(String postfix);

    /**
     * Declaration order is the first sort key in NetComparator, so reordering these constants
     * changes net order.
     */
    public static enum Type {
        GROUND,/*<< ground net type*/
        POWER, /*<< power net type*/
        TIE,   /*<< tie net type*/
        XDEC,  /*<< xdec net type*/
        SIGNAL, /*<< signal net type*/
        ADDRESS /*<< address net type*/
    }

    /**
     * Splits a net name into a base name and an optional numeric index. Entries order by base
     * name, then index.
     */
    public static class Entry implements Comparable<Entry> {

        private String baseName;
        private Integer index;

        public Entry(String baseName, Integer index) {
            this.baseName = baseName;
            this.index    = index;
        }
        public Entry(String name) {
            // An entry without an index gets MIN_VALUE, so it sorts before every indexed entry
            // with the same base name.
            this(name, Integer.MIN_VALUE);
        }

        public static Entry valueOf(String fullName, BusBitCharacters buschar) {
            StringBuffer regex = new StringBuffer();
            // With bus characters, "A[3]" gives base "A" and index 3. The escaped open and close
            // characters are matched literally.
            if(buschar!=BusBitCharacters.NONE) {
                regex.append("^(.+)");
                regex.append("\\").append(buschar.getOpenCharacter());
                regex.append("(\\d+)");
                regex.append("\\").append(buschar.getCloseCharacter());
            } else regex.append("^(.*\\D)").append("(\\d+)");
            regex.append("$");
            Pattern p = Pattern.compile(regex.toString());
            Matcher m = p.matcher(fullName);
            if(m.matches()) {
                String  baseName = m.group(1);
                // parseInt throws NumberFormatException when the digits do not fit in an int.
                Integer index    = Integer.parseInt(m.group(2));
                return new Entry(baseName, index);
            } else {
                return new Entry(fullName);
            }
        }
        public static Entry valueOf(String fullName) {
            return valueOf(fullName, BusBitCharacters.getBusBitCharacter(fullName));
        }

        public final String  baseName() {
            return baseName;
        }
        public final Integer index() {
            return index;
        }

        public int compareTo(Entry o) {
            int c1 = this.baseName.compareTo(o.baseName);
            if (c1 == 0) {
                // A null index passed to the two-argument constructor throws NullPointerException
                // here, in equals and in hashCode.
                return this.index.compareTo(o.index);
            }
            return c1;
        }
        public boolean equals(Object obj) {
            if (obj instanceof Entry) {
                Entry entry = (Entry)obj;
                if (this.baseName.equals(entry.baseName) && this.index.equals(entry.index)) {
                    return true;
                }
                return false;
            }
            // obj is not an Entry here, so it cannot be this object, and the result is always
            // false.
            return super.equals(obj);
        }
        public int hashCode() {
            long bits = this.baseName.hashCode();
            bits ^= this.index * 31;

            return (((int) bits) ^ ((int) (bits >> 32)));
        }
        public String toString() {
            if (index == null || index == Integer.MIN_VALUE) {
                return new StringBuilder("[").append(baseName).append("]").toString();
            } else {
                return new StringBuilder("[").append(baseName).append(", ").append(index).append("]").toString();
            }
        }
        public String fullName() {
            if (index == null || index == Integer.MIN_VALUE) {
                return (baseName);
            } else {
                // Bus characters are not restored, so "A[3]" parsed with brackets comes back as
                // "A3".
                return new StringBuilder().append(baseName).append(index).toString();
            }
        }
    }
}
