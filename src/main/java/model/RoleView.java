package model;

/** Screens whose access is stored in role_access, by name. */
public enum RoleView { }
