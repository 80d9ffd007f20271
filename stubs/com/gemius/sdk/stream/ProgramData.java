// Stand-in for the Gemius SDK's ProgramData: a program's description, sent with Player.newProgram.
package com.gemius.sdk.stream;

public class ProgramData extends StreamData {
  public enum ProgramType { VIDEO }

  public void setName(String name) {
    put("name", name);
  }

  public void setDuration(int duration) {
    put("duration", duration);
  }

  public void setTransmissionType(int transmissionType) {
    put("transmissionType", transmissionType);
  }

  public void setProgramType(ProgramType programType) {
    put("programType", programType);
  }

  public void addCustomParameter(String key, String value) {
    put(key, value);
  }
}
