/*
 * Describes one line with its name, manager, department, sequence, status flag, a count Num, an
 * operation time and a note. An instance is built either empty and filled through setters, or
 * through the eight-argument constructor.
 */
package com.galdalor.ruitian.model;

/**
 * 
 * 线路客户表
 * 
 */
public class MemberLinelist
{
    private String Note;
    /**
     * The explicit 0 matches the int default; the eight-argument constructor overwrites it.
     */
    private int Manager_ID = 0;
    private int ID;
    private String Name;
    private int Department_ID;
    private int Sequence;
    private boolean Status;
    private int Num;
    private String OperationTime;

    public MemberLinelist()
    {
        super();
    }

    /**
     * Sets every field but Note, which stays null. The argument order, with name before
     * manager_ID, differs from the field order, so positional calls must follow this signature.
     */
    public MemberLinelist(int iD, String name, int manager_ID, int department_ID, int sequence, boolean status,
            int num, String operationTime) {
		super();
		ID = iD;
		Name = name;
		Manager_ID = manager_ID;
		Department_ID = department_ID;
		Sequence = sequence;
		Status = status;
		Num = num;
		OperationTime = operationTime;
	}

	/**
	 * The accessor pair is named getId and setId while the field is ID, so bean-style tools see a
	 * property named id.
	 */
	public int getId()
    {
        return ID;
    }

    public void setId(int id)
    {
        this.ID = id;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        this.Name = name;
    }

    public int getManager_ID()
    {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID)
    {
        this.Manager_ID = manager_ID;
    }

    public int getDepartment_ID()
    {
        return Department_ID;
    }

    public void setDepartment_ID(int department_ID)
    {
        this.Department_ID = department_ID;
    }

    public int getSequence()
    {
        return Sequence;
    }

    public void setSequence(int sequence)
    {
        this.Sequence = sequence;
    }

    public boolean isStatus()
    {
        return Status;
    }

    public void setStatus(boolean status)
    {
        this.Status = status;
    }

    public int getNum()
    {
        return Num;
    }

    public void setNum(int num)
    {
        this.Num = num;
    }

    public String getOperationTime()
    {
        return OperationTime;
    }

    public void setOperationTime(String operationTime)
    {
        this.OperationTime = operationTime;
    }

    public String getNote()
    {
        return Note;
    }

    public void setNote(String note)
    {
        Note = note;
    }

}
