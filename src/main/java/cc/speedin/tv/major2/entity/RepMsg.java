/*
 * Carries an int state plus three generic slots, intA, longA and strA, each set and read
 * independently. Nothing here ties a slot's meaning to the state value, so sender and reader must
 * agree on which slots are filled; unset numbers read as zero and an unset strA as null.
 */
package cc.speedin.tv.major2.entity;

public class RepMsg {
    private int state;
    private int intA;
    private long longA;
    private String strA;

    public int getIntA() {
        return intA;
    }

    public long getLongA() {
        return longA;
    }

    public int getState() {
        return state;
    }

    public String getStrA() {
        return strA;
    }

    public void setIntA(int intA) {
        this.intA = intA;
    }

    public void setLongA(long longA) {
        this.longA = longA;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStrA(String strA) {
        this.strA = strA;
    }

    @Override
    public String toString() {
        return "RepMsg{" +
                "state=" + state +
                ", intA=" + intA +
                ", longA=" + longA +
                ", strA='" + strA + '\'' +
                '}';
    }
}
