/*
 * Holds one isotope's name, half-life text, a selection flag and two parallel peak arrays,
 * energies and abundance strings, where index i of one pairs with index i of the other. peak_count
 * is kept equal to their length by the add and delete methods, which build new arrays one slot
 * longer or shorter and swap them in. The no-argument constructor leaves both arrays null, so only
 * addPeakAbundance may run before the first peak exists.
 */
package galnevia;

public class IsotopeData {
  
  String name;
  String half_life;
  /**
   * Trusted as given by the five-argument constructor; the add and delete methods then keep it
   * equal to the array lengths.
   */
  int peak_count;
  Double peak_energy[];
  String peak_abundance [];
  boolean selected;
  
  public IsotopeData(){
    peak_count = 0;
  }
  
  public IsotopeData(String iso_name, String iso_half, int peaks, Double[] energy, String [] abundance){
    name = iso_name;
    half_life = iso_half;
    peak_count = peaks;
    peak_energy = energy;
    peak_abundance = abundance;
    selected = false;
  }
  
  // **************************************
  // ******   General Accessors    ********
  // **************************************
  
  public String getName(){ return name; }
  public void setName(String n){ name = n; }
  
  public String getHalfLife(){ return half_life; }
  public void setHalfLife(String hl){ half_life = hl; }
  
  public int getNumberOfPeaks(){ return peak_count; }
  
  public boolean isSelected(){ return selected; }
  public void setSelectedState(boolean state){ selected = state; }
  
  /**
   * An index at or past the end yields -1 instead of an exception.
   */
  public double getEnergyOfPeak(int i){ 
    if (i < peak_energy.length)
      return peak_energy[i]; 
    else
      return -1;
  }
  
  public String getAbundanceOfPeak(int i) {
    if (i < peak_abundance.length)
      return peak_abundance[i]; 
    else
      return null;
  }
  
  /**
   * Row count follows peak_energy's length; each row is echoed to standard output as it is built.
   */
  public String[][] getEnergyAbundanceTable(){
    int rows = peak_energy.length;
    String [][] table = new String [rows][2];
    for(int i =0; i < rows; i++){
      table[i][0] = Double.toString(peak_energy[i]);
      table[i][1] = peak_abundance[i];
      System.out.println(table[i][0]+" "+table[i][1]);
    }
    return table;
  }
  
  public void editPeakAbundance(int index, Double new_peak, String new_abundance){
    peak_energy[index] = new_peak;
    peak_abundance[index] = new_abundance;
  }
  
  /**
   * Entries before index keep their slot and later ones move down one. For example, with four
   * peaks and index 1, old slots 0, 2 and 3 become new slots 0, 1 and 2.
   */
  public void deletePeakAbundance(int index){
    peak_count--;
    String pa[] = new String [peak_count];
    Double pe[] = new Double [peak_count];
    for (int i =0; i < peak_count+1;i++){
      if (i != index){
        if (i < index){
          pa[i] = peak_abundance[i];
          pe[i] = peak_energy[i];
        } else if (i > index){
          pa[i-1] = peak_abundance[i];
          pe[i-1] = peak_energy[i];
        }
      }
    }
    peak_abundance = pa;
    peak_energy = pe;
    
  }
  
  /**
   * With peak_count 0 the copy loop runs zero times, so the null arrays left by the no-argument
   * constructor are never read.
   */
  public void addPeakAbundance(double energy, String abundance){
    peak_count++;
    String [] pa = new String[peak_count];
    Double [] pe = new Double[peak_count];
    for(int i = 0; i < peak_count-1; i++){
      pa[i] = peak_abundance[i];
      pe[i] = peak_energy[i];
    }
    pa[peak_count-1] = abundance;
    pe[peak_count-1] = energy;
    
    peak_abundance = pa;
    peak_energy = pe;
  }
}
