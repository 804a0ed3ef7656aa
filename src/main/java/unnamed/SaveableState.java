package unnamed;

// a part of the game that is written to and read from the "rmsGAME" record
public interface SaveableState {
}
